package com.elnora.ydp.web.interaction;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.web.PayActivity;
import com.elnora.ydp.web.WebActivity;
import com.soldevel.network.entity.LoginResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.elnora.ydp.web.WebTestSupport.bridge;
import static com.elnora.ydp.web.WebTestSupport.idle;
import static com.elnora.ydp.web.WebTestSupport.lastToast;
import static com.elnora.ydp.web.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HybridPluginTest {

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void pageCommandsAnswerFromTheAppAndActOnIt() throws Exception {
        AppTestSupport.startBackend();
        LoginResult login = AppTestSupport.logIn();
        WebActivity activity = open(WebActivity.class, "http://shop.example/index.html");
        HybridPlugin suite = (HybridPlugin) bridge(activity, "suite");
        Application app = RuntimeEnvironment.getApplication();

        JSONObject account = new JSONObject(suite.getAccountData());
        assertEquals(AppTestSupport.USER_NAME, account.getString("userName"));
        assertEquals(login.getJwtToken(), account.getString("jwtToken"));
        assertEquals(login.getDbid(), account.getInt("dbid"));
        assertTrue(new JSONObject(suite.getOrganization()).length() > 0);

        JSONObject version = new JSONObject(suite.getVersion());
        assertEquals("Android", version.getString("platform"));
        assertEquals("100", version.getString("versionCode"));
        assertEquals("1.0.0", version.getString("versionName"));
        assertTrue(new JSONObject(suite.isBrandApp()).getBoolean("isBrand"));

        assertTrue(suite.copyText("{\"text\":\"SO-20240101\"}"));
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SO-20240101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(suite.saveVoiceSetting("{\"type\":1,\"turnOn\":true}"));
        JSONObject voice = new JSONObject(suite.getVoiceSetting());
        assertTrue(voice.getBoolean("customerOrderVoice"));
        assertFalse(voice.getBoolean("memberOrderVoice"));

        assertTrue(suite.openPage("{\"url\":\"http://shop.example/order.html\",\"title\":\"order\"}"));
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://shop.example/order.html", next.getStringExtra(WebActivity.KEY_URL));
        assertTrue(suite.openPayPage("{\"url\":\"http://shop.example/pay.html\"}"));
        idle();
        assertEquals(PayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(suite.goHome());
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Bad JSON and an empty required field are refused with their toasts.
        assertFalse(suite.copyText("not json"));
        assertEquals("参数错误", lastToast());
        assertFalse(suite.openPage("{\"title\":\"order\"}"));
        assertEquals("url不能为空", lastToast());

        assertTrue(suite.goBack("{\"hierarchy\":1}"));
        idle();
        assertTrue(activity.isFinishing());
    }
}
