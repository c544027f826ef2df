package com.elnora.ydp;

import android.content.Intent;

import com.elnora.ydp.login.LoginActivity;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityReLoginTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    @Test
    public void aTokenTheServerNoLongerKnowsSendsMainBackToLogin() throws Exception {
        LoginResult login = AppTestSupport.logIn();
        login.setJwtToken("expired");
        MMKVHelper.putString("loginResult", JacksonEngine.toJson(login));

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        login = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        assertFalse(login.isLogin());
        assertEquals(AppTestSupport.USER_NAME, login.getUserName());
    }
}
