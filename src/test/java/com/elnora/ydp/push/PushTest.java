/*
 * Exercises the push flow end to end against a local backend that is started and logged into
 * before each test and stopped after it. The push SDK is initialized, the service it asks to start
 * is built by hand, and the test waits until that service has stored a client id and the backend
 * holds a binding for it with the logged-in user's fields. A transmitted message is then handed
 * straight to the service, the single notification it posts is tapped, and the web page it opens
 * is checked. Logging out must then remove the binding and turn push off.
 */
package com.elnora.ydp.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.login.LoginActivity;
import com.elnora.ydp.web.WebActivity;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.soldevel.common.util.MMKVHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application, shared by the SDK setup, the shadow lookups and the
     * notification manager below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The backend is started before logging in and stopped in tearDown, so each test works
        // against its own server.
        AppTestSupport.startBackend();
        AppTestSupport.logIn();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    @Test
    public void deviceIsBoundAndAMessageTapOpensItsPageUntilLogout() throws Exception {
        // As the main screen starts push, the SDK hands its client id to the app's service.
        PushManager.getInstance().initialize(app);
        // Robolectric does not run services on its own. The intent the SDK queued is taken here,
        // and the service is created and started with it so that its callbacks run inside this
        // test.
        Intent start = shadowOf(app).getNextStartedService();
        GetuiIntentService service = Robolectric.buildService(GetuiIntentService.class, start).create().startCommand(0, 1).get();
        // The client id arrives asynchronously, so the test polls until a value is stored under
        // KEY_CID before reading it.
        AppTestSupport.waitUntil(() -> MMKVHelper.getString(GetuiIntentService.KEY_CID, null) != null);
        final String cid = MMKVHelper.getString(GetuiIntentService.KEY_CID, null);
        // The binding reaches the backend as a separate asynchronous step, so the test waits
        // again. The map is keyed by client id, each field holds a list of values, and only the
        // first value of each is checked.
        AppTestSupport.waitUntil(() -> BackendServer.getPushBindings().containsKey(cid));
        Map<String, List<String>> binding = BackendServer.getPushBindings().get(cid);
        assertEquals("demo", binding.get("userName").get(0));
        assertEquals(cid, binding.get("deviceToken").get(0));
        assertEquals("lvt-admin", binding.get("appType").get(0));
        // A release build binds a real device, not a test one.
        assertEquals("false", binding.get("isTest").get(0));

        // The data block holds the fields the expected page URL is built from: businessCode DH-001
        // becomes id, while type 2, orderType 1 and hierarchyCode 001 are passed through as they
        // are.
        String payload = "{\"title\":\"新订单\",\"content\":\"您有一笔订单待审核\",\"data\":{\"businessId\":\"88\","
                + "\"businessCode\":\"DH-001\",\"type\":2,\"orderType\":1,\"hierarchyCode\":\"001\"}}";
        // The message is delivered by calling the service's callback directly rather than going
        // through the SDK. The payload is encoded as UTF-8 bytes so that the non-ASCII title
        // compared below survives the round trip.
        service.onReceiveMessageData(app, new GTTransmitMessage("m1", "t1", "a1", "p1", payload.getBytes(StandardCharsets.UTF_8)));
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("新订单", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Sending the notification's PendingIntent only queues the launch. Idling the main looper
        // lets it run before the started activity is read.
        notifications.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // An order message of type 2 opens the order by its code.
        assertEquals("https://suite-app.example/manage/pages/redirect/index?source=message&id=DH-001&type=2&orderType=1"
                + "&hierarchyCode=001", page.getStringExtra(WebActivity.KEY_URL));

        // Logging out, as the main screen does on an expired login.
        LoginActivity.start(Robolectric.setupActivity(Activity.class), true);
        // Unbinding is asynchronous as well, so the test waits until the client id has left the
        // backend's bindings before checking that push is off.
        AppTestSupport.waitUntil(() -> !BackendServer.getPushBindings().containsKey(cid));
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
    }
}
