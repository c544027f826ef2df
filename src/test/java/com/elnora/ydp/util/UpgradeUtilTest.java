/*
 * Checks the upgrade flow against a local backend, with a logged-in user and a plain activity on
 * top to host the dialog. Each case sets the installed version or the server address, runs
 * check(), which returns the first state the listener reports, and then looks at the dialog. A
 * newer version on the backend gives ALLOW_UPGRADE and a dialog whose positive button downloads
 * the package and opens the installer on it. An up-to-date app gives DISALLOW_UPGRADE, a server
 * answering with update mode 2 gives ALLOW_UPGRADE with no dialog, and an unreachable server gives
 * NETWORK_ERROR.
 */
package com.elnora.ydp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.elnora.ydp.AppTestSupport;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.LoginResult;
import com.sun.net.httpserver.HttpServer;

import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every state the listener reports during one check is collected here; check() clears the list
     * before each run.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * The login result from setUp, passed into every upgrade check.
     */
    private LoginResult login;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        login = AppTestSupport.logIn();
        // The upgrade dialog opens over the top activity.
        Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    private void setInstalledVersion(int versionCode) {
        // Overrides the version code that Robolectric's package manager reports for this app, so a
        // test can make the installed build look older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(versionCode);
    }

    /**
     * Checks as the app's screens do, and returns the state the listener heard, once the dialog
     * would have shown.
     */
    private int check() throws Exception {
        states.clear();
        new UpgradeUtil().checkUpgrade(states::add, true, login);
        // The listener is called once the server has answered, so the test polls until a state
        // arrives. It then runs the main looper 500 ms ahead so that any dialog the check posts
        // has had time to show. Only the first state recorded is returned.
        AppTestSupport.waitUntil(() -> !states.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return states.get(0);
    }

    @Test
    public void newerVersionOnTheServerIsOfferedInTheUpgradeDialog() throws Exception {
        // With version code 99 installed, the backend's release counts as newer and is offered.
        setInstalledVersion(99);

        assertEquals(UpgradeUtil.ALLOW_UPGRADE, check());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("版本：1.0.0"));
        assertTrue(shadowOf(dialog).getMessage().toString().contains("首页报表支持自定义日期"));

        // 立即更新 downloads the package from the server and hands it to the installer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The package downloads in the background, so the test waits until an activity start has
        // been queued before taking it.
        AppTestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer's content URI must yield exactly the bytes the backend serves from
        // files/ydp.apk.
        byte[] stored = Files.readAllBytes(Paths.get(BackendServer.class.getResource("files/ydp.apk").toURI()));
        try (InputStream downloaded = app.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals(stored, Okio.buffer(Okio.source(downloaded)).readByteArray());
        }
    }

    @Test
    public void noDialogWhenTheAppIsCurrentOrTheServerLeavesTheUpgradeToBugly() throws Exception {
        // With no version override and the default backend, nothing newer is reported and no
        // dialog appears.
        assertEquals(UpgradeUtil.DISALLOW_UPGRADE, check());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A server that allows an upgrade in update mode 2.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/public/upgrade-version", exchange -> {
            byte[] body = ("{\"code\":200,\"data\":{\"isAllowUpdate\":true,\"updateMode\":2,\"versionCode\":200,"
                    + "\"versionName\":\"2.0.0\",\"title\":\"新版本\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Pointing KEY_DOMAIN at this server makes the next check read the reply built above.
            MMKVHelper.putString(Constant.KEY_DOMAIN, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            assertEquals(UpgradeUtil.ALLOW_UPGRADE, check());
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it bound.
            server.stop(0);
        }
        // Even though the state is ALLOW_UPGRADE, update mode 2 must not bring up the app's own
        // dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aCheckThatCannotReachTheServerReportsANetworkError() throws Exception {
        // Loopback port 9 is one where nothing is expected to listen, so the request fails to
        // connect.
        MMKVHelper.putString(Constant.KEY_DOMAIN, "http://127.0.0.1:9/");
        assertEquals(UpgradeUtil.NETWORK_ERROR, check());
    }
}
