/*
 * Drives LoginActivity end to end under Robolectric, against a local backend started before each
 * test and stopped after it. Helpers find a page's root view by fragment type, type into fields,
 * tap with a main-looper idle, and wait until the loading dialog a tap opened is hidden.
 * assertLoggedInAtMain is the shared finish check: the activity finishes, MainActivity is started
 * next, and MMKV holds the parsed login plus organization, permission and settings data. The tests
 * cover password and SMS login, the captcha after failed logins, find-password, passport account
 * switching through the web bridge, and logging out.
 */
package com.elnora.ydp.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.R;
import com.elnora.ydp.util.FitsKeyboard;
import com.elnora.ydp.web.WebActivity;
import com.elnora.ydp.web.interaction.HybridPlugin;
import com.igexin.sdk.PushManager;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.elnora.ydp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Kept as a field so the passport test can stop this same LoginActivity and later restart it.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    /**
     * Returns the root view of the first fragment in the activity's fragment manager that is an
     * instance of type. If there is none, it fails the test with the type's simple name.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * The "suite" bridge object the page's web view offers to its scripts.
     */
    private static HybridPlugin bridge(View view) {
        // The SDK WebView wraps a platform android.webkit.WebView, and that inner view is what
        // Robolectric shadows, so the registered "suite" interface is read from it.
        if (view instanceof WebView) {
            return (HybridPlugin) shadowOf((android.webkit.WebView) ((WebView) view).getView()).getJavascriptInterface("suite");
        }
        // Searches depth first through child views. The instanceof check in the loop condition
        // ends the loop at once for leaf views, which then return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            HybridPlugin bridge = bridge(((ViewGroup) view).getChildAt(i));
            if (bridge != null) {
                return bridge;
            }
        }
        return null;
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Taps the view and lets the main looper run, as time passes between a user's taps (ButterKnife
     * takes a tap only once the one before has been let go).
     */
    private static void tap(View view) {
        view.performClick();
        // Runs the work the click posted, such as page switches, toasts and dialogs, before the
        // caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view and waits until the loading dialog it brings up is gone again.
     */
    private static void tapAndWait(View page, int id) throws Exception {
        tap(page.findViewById(id));
        // Takes the latest dialog right after the tap, so the tap must have shown the loading
        // dialog. Otherwise an older dialog would be awaited.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
    }

    private void assertLoggedInAtMain(String userName) throws Exception {
        // Login completes asynchronously, so the next started activity is only read once the login
        // screen has begun finishing.
        waitUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored login is JSON under "loginResult" and is parsed back into LoginResult to
        // check the flag, name and token.
        LoginResult login = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        assertTrue(login.isLogin());
        assertEquals(userName, login.getUserName());
        assertNotNull(login.getJwtToken());
        // The organization, permission and settings responses must also have been stored, each
        // matched by a value the backend returns for this account.
        assertTrue(MMKVHelper.getString("organizationResult", "").contains("示范门店"));
        assertTrue(MMKVHelper.getString("rolePermissions", "").contains("235"));
        assertTrue(MMKVHelper.getString("settings", "").contains("customerName"));
    }

    @Test
    public void keyboardPaddingGoesBackToTheViewsOwnWhenTheKeyboardHides() {
        View view = new FrameLayout(activity);
        view.setPadding(0, 0, 0, 40);
        FitsKeyboard fits = new FitsKeyboard(view, activity.getWindow(), 10);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The view's bottom is set 800 px below the window's visible frame, so FitsKeyboard
        // measures 800 px of the view as covered.
        view.layout(0, 0, 100, frame.bottom + 800);
        fits.onGlobalLayout();
        // Worked value: 40 of the view's own padding, plus 800 covered, plus the 10 passed to the
        // constructor, gives 850.
        assertEquals(40 + 800 + 10, view.getPaddingBottom());
        view.layout(0, 0, 100, frame.bottom);
        fits.onGlobalLayout();
        // With the bottom back at the frame's bottom nothing is covered, and the padding returns
        // to the view's own 40 rather than 40 + 10.
        assertEquals(40, view.getPaddingBottom());
    }

    @Test
    public void passwordLoginReachesMainWithTheAccountsData() throws Exception {
        View page = page(LoginFragment.class);
        View login = page.findViewById(R.id.bt_login);
        // The login button stays disabled until both account and password hold text.
        assertFalse(login.isEnabled());
        type(page, R.id.et_account, AppTestSupport.USER_NAME);
        type(page, R.id.et_password, AppTestSupport.PASSWORD);
        assertTrue(login.isEnabled());
        EditText password = page.findViewById(R.id.et_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each eye tap toggles the password field between masked (PasswordTransformationMethod)
        // and plain (null transformation).
        tap(page.findViewById(R.id.bt_eye));
        assertNull(password.getTransformationMethod());
        tap(page.findViewById(R.id.bt_eye));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(login);
        assertLoggedInAtMain(AppTestSupport.USER_NAME);
    }

    @Test
    public void threeWrongPasswordsBringTheCaptchaWhoseCodeLogsIn() throws Exception {
        View page = page(LoginFragment.class);
        View captcha = page.findViewById(R.id.verifyCodeGroup);
        type(page, R.id.et_account, AppTestSupport.USER_NAME);
        type(page, R.id.et_password, "wrong");
        // The captcha group must stay hidden before each of the first three failed logins and
        // appear only after the third.
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, captcha.getVisibility());
            tapAndWait(page, R.id.bt_login);
            // The toast shows the backend's error message text as is.
            assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, captcha.getVisibility());
        assertNotNull(((ImageView) page.findViewById(R.id.iv_code)).getDrawable());

        // No code typed: only a hint.
        type(page, R.id.et_password, AppTestSupport.PASSWORD);
        // With the captcha shown but no code typed, the app answers with the hint toast, which the
        // test waits for.
        tap(page.findViewById(R.id.bt_login));
        waitUntil(() -> activity.getString(R.string.text_login_verify_code_hint).equals(ShadowToast.getTextOfLatestToast()));

        // A wrong code is refused; tapping the picture brings a new one.
        type(page, R.id.et_verify_code, "x" + BackendServer.getCaptchaCode());
        tapAndWait(page, R.id.bt_login);
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        ImageView picture = page.findViewById(R.id.iv_code);
        // The drawable object is kept so that identity, not content, shows a new picture was
        // loaded.
        Object shown = picture.getDrawable();
        tapAndWait(page, R.id.iv_code);
        assertNotSame(shown, picture.getDrawable());

        // Read after the refresh, so this is the code for the picture now shown.
        type(page, R.id.et_verify_code, BackendServer.getCaptchaCode());
        tap(page.findViewById(R.id.bt_login));
        assertLoggedInAtMain(AppTestSupport.USER_NAME);
    }

    @Test
    public void smsLoginWithTheCodeThePhoneGotReachesMain() throws Exception {
        TextView toggle = activity.findViewById(R.id.bt_login_toggle);
        // The toggle moves the pager to page 1, the SMS page, and its label becomes the
        // password-login text for switching back.
        tap(toggle);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(activity.getString(R.string.text_password_login), toggle.getText().toString());
        View page = page(QuickLoginFragment.class);
        type(page, R.id.et_account, AppTestSupport.PHONE);
        tap(page.findViewById(R.id.bt_verify_code));
        // The code is read from the backend only after the "code sent" toast, so the request has
        // reached it.
        waitUntil(() -> activity.getString(R.string.tip_code_send).equals(ShadowToast.getTextOfLatestToast()));
        type(page, R.id.et_verify_code, BackendServer.getSmsCode(AppTestSupport.PHONE));
        tap(page.findViewById(R.id.bt_login));
        assertLoggedInAtMain(AppTestSupport.USER_NAME);
    }

    @Test
    public void smsCodeGoesOnlyToARegisteredElevenDigitPhoneAndAWrongCodeIsRefused() throws Exception {
        tap(activity.findViewById(R.id.bt_login_toggle));
        View page = page(QuickLoginFragment.class);
        View getCode = page.findViewById(R.id.bt_verify_code);
        // Ten digits are refused locally with the phone input error, and the button stays enabled
        // since no code was requested.
        type(page, R.id.et_account, "1380000000");
        tap(getCode);
        assertEquals(activity.getString(R.string.error_phone_input), ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());

        type(page, R.id.et_account, "13911112222");
        tap(getCode);
        // Eleven digits pass the local check, but the backend refuses a number it has no account
        // for.
        waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        type(page, R.id.et_account, AppTestSupport.PHONE);
        type(page, R.id.et_verify_code, "000000x");
        // A wrong SMS code brings the backend's error toast, and the login screen stays open.
        tapAndWait(page, R.id.bt_login);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void findPasswordOpensItsWebPageAndDropsTheStoredToken() throws Exception {
        // A stored login is set up first, so the test can show that find-password drops its token.
        AppTestSupport.logIn();
        tap(activity.findViewById(R.id.bt_find_password));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/manage/pages/forgetpassword/index", next.getStringExtra(WebActivity.KEY_URL));
        LoginResult login = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        // Only the token is cleared; the user name stays stored.
        assertNull(login.getJwtToken());
        assertEquals(AppTestSupport.USER_NAME, login.getUserName());
    }

    @Test
    public void passportAccountPicksAnAccountOnTheAssistantPageThenReachesMain() throws Exception {
        View page = page(LoginFragment.class);
        // The "passport" account logs in to the account list web page instead of MainActivity, and
        // the stored login is not yet marked logged in.
        type(page, R.id.et_account, "passport");
        type(page, R.id.et_password, AppTestSupport.PASSWORD);
        tapAndWait(page, R.id.bt_login);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://app.example/manage/pages/accountList/index", next.getStringExtra(WebActivity.KEY_URL));
        assertFalse(JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class).isLogin());
        // Stops the login screen, as when the web page comes in front of it.
        controller.pause().stop();

        // The account list page, as its script drives the bridge.
        WebActivity assistant = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        HybridPlugin suite = bridge(assistant.getWindow().getDecorView());
        // The page script's view: getAccountData returns JSON with the passport flags and the
        // jwtToken to reuse.
        JSONObject passport = new JSONObject(suite.getAccountData());
        assertTrue(passport.getBoolean("isPassPortAccount") && passport.getBoolean("hasMoreAccount"));
        // Malformed JSON is refused with false, and a parameter-error toast appears once the
        // looper runs.
        assertFalse(suite.saveAccountData("{"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.common_exception_error_params), ShadowToast.getTextOfLatestToast());
        // Saving a chosen account with dbid 1 and then switching closes the web page.
        assertTrue(suite.saveAccountData(new JSONObject().put("dbid", 1).put("userName", AppTestSupport.USER_NAME)
                .put("jwtToken", passport.getString("jwtToken")).toString()));
        assertTrue(suite.switchAccount());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(assistant.isFinishing());

        // Bringing the login screen back to the front lets it go on to MainActivity with the saved
        // account, whose stored dbid is 1.
        controller.restart().start().resume();
        assertLoggedInAtMain(AppTestSupport.USER_NAME);
        assertEquals(1, JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class).getDbid());
    }

    @Test
    public void logOutFromAPageLeavesOnlyLoginWithTheAccountFilledIn() throws Exception {
        AppTestSupport.logIn();
        WebActivity mine = Robolectric.buildActivity(WebActivity.class, new Intent(activity, WebActivity.class)
                .putExtra(WebActivity.KEY_URL, "https://app.example/manage/pages/mine/index")).setup().get();
        // Logging out through the bridge finishes both the web page and the login screen under it,
        // and starts a new LoginActivity.
        assertTrue(bridge(mine.getWindow().getDecorView()).logOut());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mine.isFinishing() && activity.isFinishing());
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class).isLogin());
        // Logging out also turns push off for the device.
        assertFalse(PushManager.getInstance().isPushTurnedOn(mine));

        // The new login screen built from that intent has the user name filled in on the password
        // page and the phone on the SMS page.
        activity = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(AppTestSupport.USER_NAME, ((EditText) page(LoginFragment.class).findViewById(R.id.et_account)).getText().toString());
        assertEquals(AppTestSupport.PHONE, ((EditText) page(QuickLoginFragment.class).findViewById(R.id.et_account)).getText().toString());
    }
}
