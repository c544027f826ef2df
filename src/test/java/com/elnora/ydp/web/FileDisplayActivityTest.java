/*
 * Tests the document viewer, which show builds from url and fileName extras. One case downloads a
 * file from the local backend into the download folder, then checks the saved bytes and that a
 * reader view is placed in the layout. Another gives a name starting with "../" and expects a
 * toast and no file outside that folder. The third calls DownloadHelper.downloadAsync directly
 * against a server that sends no length, and checks that all 10000 bytes arrive while every
 * progress report is 0.
 */
package com.elnora.ydp.web;

import android.Manifest;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.util.DownloadHelper;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

import static com.elnora.ydp.web.WebTestSupport.lastToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDisplayActivityTest {

    /**
     * stopBackend runs after every test, including the ones that never started the backend.
     */
    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    @Test
    public void downloadsTheDocumentThenHandsItToTheReader() throws Exception {
        AppTestSupport.startBackend();
        // Storage write permission is granted so the activity can save into the download folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileDisplayActivity activity = show(BackendServer.getBaseUrl() + "files/goods/bakery.png", "bakery.png");
        File file = new File(DownloadHelper.getDownloadDir(), "bakery.png");
        // Saving and opening happen off the main thread. The test waits until the file exists and
        // lastToast returns something other than "null".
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
        // The URL points at loopback port 9, so no content could come from it. What is checked is
        // the toast, and that no escape.txt appears one level above the download folder.
        show("http://127.0.0.1:9/files/x.txt", "../escape.txt");
        assertEquals("文件无法打开", lastToast());
        assertFalse(new File(new File(DownloadHelper.getDownloadDir()).getParentFile(), "escape.txt").exists());
    }

    @Test
    public void progressStaysAPercentWhenTheServerSendsNoLength() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // 0 sends the body chunked, without a length
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // Without a length the total is unknown. Across these 10000 bytes, progress is
                // expected to stay at 0, never negative and never above 100.
                out.write(new byte[10000]);
            }
        });
        server.start();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous listener hand the saved file back to the test
        // thread.
        File[] saved = new File[1];
        try {
            DownloadHelper.downloadAsync("http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf", "doc.pdf",
                    new DownloadHelper.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File file) {
                            saved[0] = file;
                        }

                        @Override
                        public void onDownloading(int percent) {
                            progress.add(percent);
                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                        }
                    });
            AppTestSupport.waitUntil(() -> saved[0] != null);
        } finally {
            server.stop(0);
        }
        assertEquals(10000, saved[0].length());
        // A minimum and maximum of 0 together mean every report was 0. An empty list would instead
        // make Collections.min throw.
        assertEquals(0, (int) Collections.min(progress));
        assertEquals(0, (int) Collections.max(progress));
    }

    /**
     * Builds the activity from url and fileName extras and runs it through setup, which starts its
     * work.
     */
    private static FileDisplayActivity show(String url, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDisplayActivity.class)
                .putExtra("url", url).putExtra("fileName", name);
        return Robolectric.buildActivity(FileDisplayActivity.class, intent).setup().get();
    }
}
