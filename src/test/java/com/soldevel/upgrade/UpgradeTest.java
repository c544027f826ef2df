package com.soldevel.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.soldevel.common.CommonApplication;
import com.soldevel.common.util.Utils;
import com.soldevel.network.network.HttpHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class UpgradeTest {

    private final byte[] apk = new byte[100000];
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, apk.length);
                OutputStream os = exchange.getResponseBody();
                os.write(apk);
                os.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void newerVersionIsOfferedAndItsApkHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpgradeManager.init(app);
        Robolectric.setupActivity(Activity.class);
        UpgradeInfo info = new UpgradeInfo();
        info.title = "New version";
        info.versionName = "2.0.0";
        info.fileSize = apk.length;
        info.apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        info.versionCode = Utils.getVersionCode(app);
        DownloadManager.with(app).setUpgradeInfo(info);

        UpgradeManager.getAppTracker().showDialog(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        info.versionCode++;
        UpgradeManager.getAppTracker().showDialog(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = null;
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(HttpHelper.getDownloadCacheDir(), install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
