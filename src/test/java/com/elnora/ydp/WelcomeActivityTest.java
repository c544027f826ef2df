/*
 * Checks WelcomeActivity's start-up choices under Robolectric without a backend. These cover
 * privacy consent, the storage permission request with code 106, the notification-settings prompt
 * with code 126, and which page opens after the splash delay. Each test seeds MMKV flags, a stored
 * login or granted permissions, launches through launch(), and reads the outcome with nextPage.
 * nextPage advances the main looper by 1500 ms before asking for the next started activity.
 */
package com.elnora.ydp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.elnora.ydp.login.LoginActivity;
import com.soldevel.common.R;
import com.soldevel.common.dialog.PermissionDialog;
import com.soldevel.common.dialog.PrivacyDialog;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * The storage permission the splash requests with code 106 once notifications are settled.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Shared by the tests to grant permissions, read the package name and get system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private WelcomeActivity launch(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /**
     * The page the splash opens once its delay has passed, or null.
     */
    private static String nextPage(Activity activity) {
        // Advancing the clock by 1500 ms runs main-looper tasks posted with up to that delay. A
        // longer splash delay would make this return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchTakesPrivacyConsentAndStorageThenOpensTheGuide() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        WelcomeActivity activity = launch(launcher);

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        privacy.findViewById(R.id.confirmView).performClick();
        assertTrue(MMKVHelper.getBoolean("isReadPrivacy", false));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(106, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // The shadow grant alone does not call back into the activity, so
        // onRequestPermissionsResult is invoked by hand with a matching result.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(106, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(GuideActivity.class.getName(), nextPage(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchesOpenMainOnlyForAStoredLoginAndStayWithoutJump() {
        MMKVHelper.putBoolean("isReadPrivacy", true);
        MMKVHelper.putBoolean("first_into_app", false);
        shadowOf(app).grantPermissions(STORAGE);
        assertEquals(LoginActivity.class.getName(), nextPage(launch(null)));

        LoginResult login = new LoginResult();
        login.setUserName(AppTestSupport.USER_NAME);
        login.setLogin(true);
        MMKVHelper.putString("loginResult", JacksonEngine.toJson(login));
        assertEquals(MainActivity.class.getName(), nextPage(launch(null)));

        // A logout keeps the stored result, marked as not logged in.
        login.setLogin(false);
        MMKVHelper.putString("loginResult", JacksonEngine.toJson(login));
        assertEquals(LoginActivity.class.getName(), nextPage(launch(null)));

        // Left within the delay: no page opens after it.
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertNull(nextPage(left.get()));

        // With IS_JUMP false the splash stays open: no next page and not finishing.
        WelcomeActivity splashOnly = launch(new Intent(app, WelcomeActivity.class).putExtra(WelcomeActivity.IS_JUMP, false));
        assertNull(nextPage(splashOnly));
        assertTrue(!splashOnly.isFinishing());
    }

    @Test
    public void notificationsOffAreAskedForUntilTheUserDeclinesOnce() {
        MMKVHelper.putBoolean("isReadPrivacy", true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        WelcomeActivity activity = launch(null);

        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof PermissionDialog && ask.isShowing());
        ask.findViewById(R.id.confirmView).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(app.getPackageName(), settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(126, settings.requestCode);

        // Back from the settings with notifications still off: asked again.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(ask, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        again.findViewById(R.id.cancelView).performClick();
        // Idling runs the toast and the storage request that the decline posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MMKVHelper.getBoolean("disableNotify", false));
        assertEquals(String.format(app.getString(R.string.common_text_notify_tips), app.getString(com.elnora.ydp.R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(106, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Later launches go straight to the storage request.
        WelcomeActivity later = launch(null);
        // The latest dialog is still the old one, so the later launch showed no prompt at all.
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals(106, shadowOf(later).getLastRequestedPermission().requestCode);
    }
}
