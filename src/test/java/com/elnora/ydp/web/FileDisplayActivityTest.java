package com.elnora.ydp.web;

import android.Manifest;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.util.DownloadHelper;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

import static com.elnora.ydp.web.WebTestSupport.lastToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDisplayActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    @Test
    public void downloadsTheDocumentThenHandsItToTheReader() throws Exception {
        AppTestSupport.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileDisplayActivity activity = show(BackendServer.getBaseUrl() + "files/goods/bakery.png", "bakery.png");
        File file = new File(DownloadHelper.getDownloadDir(), "bakery.png");
        AppTestSupport.waitUntil(() -> file.exists() && !lastToast().equals("null"));

        assertArrayEquals(Files.readAllBytes(Paths.get(BackendServer.class.getResource("files/goods/bakery.png").toURI())),
                Files.readAllBytes(file.toPath()));
        RelativeLayout reader = activity.findViewById(com.elnora.ydp.R.id.relativeLayout);
        assertTrue(reader.getChildAt(0) instanceof TbsReaderView);
        // The X5 reader core is not on this machine, so the reader declines the format.
        assertEquals("文件无法打开", lastToast());
    }

    @Test
    public void refusesANameThatLeadsOutOfTheDownloadFolder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        show("http://127.0.0.1:9/files/x.txt", "../escape.txt");
        assertEquals("文件无法打开", lastToast());
        assertFalse(new File(new File(DownloadHelper.getDownloadDir()).getParentFile(), "escape.txt").exists());
    }

    private static FileDisplayActivity show(String url, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDisplayActivity.class)
                .putExtra("url", url).putExtra("fileName", name);
        return Robolectric.buildActivity(FileDisplayActivity.class, intent).setup().get();
    }
}
