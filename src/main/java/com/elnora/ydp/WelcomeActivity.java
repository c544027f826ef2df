/*
 * Runs the launch screen's consent and routing sequence. init reads the stored privacy flag and
 * either shows the privacy dialog or goes straight to notifyPermission; accepting privacy stores
 * the flag and continues, while declining ends the process. notifyPermission may detour through a
 * notification-settings dialog, and each of its paths leads to a storage permission request with
 * code 106. When that grant arrives, onPermissionGranted picks a destination from MMKV state and
 * posts a delayed message to mHandler, which opens the guide, main or login page and finishes this
 * activity. The allowJump field, read from the starting intent, gates that final jump.
 */
package com.elnora.ydp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.PermissionDialog;
import com.soldevel.common.dialog.PrivacyDialog;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.ydp.login.LoginActivity;
import com.elnora.ydp.push.NotificationUtils;
import com.elnora.ydp.util.UpgradeUtil;
import com.elnora.ydp.web.WebActivity;

/**
 * 欢迎页面
 *
 */
public class WelcomeActivity extends AppActivity {
    private static final String TAG = "WelcomeActivity";
    /**
     * MMKV key whose absent value reads as true, so the guide page is chosen once and later
     * launches take the login-state path.
     */
    private static final String FIRST_INTO_APP = "first_into_app";
    /**
     * MMKV key set only when the privacy dialog is accepted; until then every launch shows the
     * dialog again.
     */
    private static final String IS_READ_PRIVACY = "isReadPrivacy";
    /**
     * MMKV key set when the user declines the notification dialog, so later launches skip that
     * dialog and go straight to the storage request.
     */
    private static final String DISABLE_NOTIFY = "disableNotify";

    public static final String IS_JUMP = "allowJump";
    /**
     * Delay in milliseconds between the permission grant and the jump, so the welcome layout stays
     * visible for 1.5 s.
     */
    private static final int SPLASH_DELAY = 1500;
    private boolean allowJump;
    /**
     * Starts this page explicitly. With isJump false the consent and permission steps still run,
     * but mHandler never navigates, so the page stays open.
     */
    public static void start(Context context, boolean isJump) {
        Intent starter = new Intent(context, WelcomeActivity.class);
        starter.putExtra(IS_JUMP, isJump);
        context.startActivity(starter);
    }
    private boolean isBrand() {
        return getResources().getBoolean(R.bool.is_brand);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        hideSystemBar();
        super.onCreate(savedInstanceState);
    }

    private void hideSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky with hidden navigation and status bars: a swipe from the screen
            // edge shows the bars briefly, and they hide again without the app resetting these
            // flags.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN    // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected boolean isUseImmersion() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.app_color_login_error);
    }

    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // Defaults to true, so a plain launch with no IS_JUMP extra routes onward normally.
        allowJump = getIntent().getBooleanExtra(IS_JUMP, true);
        boolean isRead = MMKVHelper.getBoolean(IS_READ_PRIVACY, false);
        if (!isRead) {
            showPrivacyDialog();
        } else {
            notifyPermission();
        }

    }

    private void notifyPermission() {
        boolean isEnable = NotificationUtils.areNotificationsEnabled(this);
        if (!isEnable) {
            Log.d(TAG, "notifyPermission: disable");
            // Only an earlier "no" on the notification dialog suppresses it; otherwise each launch
            // with notifications off calls fakeNotify and shows the dialog again.
            boolean disableNotify = MMKVHelper.getBoolean(DISABLE_NOTIFY, false);
            if (disableNotify) {
                PermissionManager.requestPermission(this, 106,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }else{
                NotificationUtils.fakeNotify(this, R.drawable.ic_launcher, getString(R.string.app_name));
                showNotifyDialog();
            }
        } else {
            // Notifications are already on, so this skips straight to the storage request.
            PermissionManager.requestPermission(this, 106,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void showNotifyDialog() {
        PermissionDialog permissionDialog = null;
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog.Builder(getContext())
                    .setTitle(getString(R.string.common_text_tips))
                    .setMessage(getString(R.string.common_text_request_notify))
                    .setCancelableType(BaseDialog.NO_CANCELED)
                    .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                        @Override
                        public void onPositive() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                String pkg = getPackageName();
                                int uid = getApplicationInfo().uid;
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
                                intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
                                intent.putExtra("app_package", pkg);
                                intent.putExtra("app_uid", uid);
                                // Opens the per-app notification settings. Nothing is stored on
                                // this path, so DISABLE_NOTIFY stays false and the dialog can
                                // appear again on a later check.
                                startActivityForResult(intent,126);
                            }else{
                                // Below Lollipop, the app details screen for this package is
                                // opened instead.
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent,126);
                            }
                        }

                        @Override
                        public void onNegative() {
                            // Remembering the decline makes notifyPermission skip this dialog on
                            // all later launches.
                            MMKVHelper.putBoolean(DISABLE_NOTIFY,true);
                            ToastUtil.toast(String.format(getString(R.string.common_text_notify_tips),getString(R.string.app_name)));
                            PermissionManager.requestPermission(WelcomeActivity.this, 106,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }).build();
        }
        permissionDialog.show();
    }

    @Override
    protected void onRequestPermissionsResultFromNotify(){
        // Re-runs the notification check from the start. If notifications are now on it moves to
        // the storage request; if they are still off, the dialog shows again unless it was
        // declined.
        notifyPermission();
    }
    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = null;
        if (privacyDialog == null) {
            String privacyMessage = "https://res.ordering.example/app/terms.html?url=https://oss.ordering.example/termOfService/1328537/fa4f329c-ef0f-4121-a662-09fad6c8488b.txt";
            String serviceMessage = "https://res.ordering.example/app/terms.html?url=https://oss.ordering.example/termOfService/1328537/ce371b2c-7c0c-47f4-a066-246ba0021a69.txt";
            privacyDialog = new PrivacyDialog.Builder(getContext())
                    .setTitle(getString(R.string.common_text_tips_warm))
                    .setMessage(privacyMessage)
                    .setServiceUrl(serviceMessage)
                    .setCancelableType(BaseDialog.NO_CANCELED)
                    .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                        @Override
                        public void onPositive() {
                            // Stored before continuing, so the dialog is not shown on the next
                            // launch even if this launch is left partway through.
                            MMKVHelper.putBoolean(IS_READ_PRIVACY,true);
                            notifyPermission();
                        }

                        @Override
                        public void onNegative() {
                            // Declining ends the app at once. Nothing is stored, so the dialog
                            // returns on the next launch.
                            Process.killProcess(Process.myPid());
                            System.exit(0);
                        }
                    }).build();
            privacyDialog.setOnLinkUrlListener(new PrivacyDialog.OnLinkUrlListener() {
                @Override
                public void linkUrl(String url) {
                    // Links tapped in the dialog text open in WebActivity; viewing them records no
                    // consent.
                    WebActivity.start(WelcomeActivity.this, url,false);
                }
            });
        }
        privacyDialog.show();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        CommonLogger.d(TAG, "onPermissionGranted: requestCode:" + requestCode);
        // Only the storage request (106) leads to routing; grants for any other code are only
        // logged.
        if (requestCode == 106){
            boolean first = MMKVHelper.getBoolean(FIRST_INTO_APP, true);
            if (first) {
                // Cleared right away, so even if the guide jump is dropped on this launch, the
                // next launch takes the login-state path.
                MMKVHelper.putBoolean(FIRST_INTO_APP, false);
                mHandler.sendEmptyMessageDelayed(2, SPLASH_DELAY);
            } else {
                String loginJson = MMKVHelper.getString("loginResult", null);
                // Login state comes from the JSON saved under loginResult. When the parsed result
                // is null or isLogin() is false, the login page is chosen. For example, a stored
                // result whose isLogin() is true posts message 1, the main page.
                LoginResult loginResult = JacksonEngine.fromJson(loginJson, LoginResult.class);
                if (loginResult != null && loginResult.isLogin()) {
                    mHandler.sendEmptyMessageDelayed(1, SPLASH_DELAY);
                } else {
                    mHandler.sendEmptyMessageDelayed(0, SPLASH_DELAY);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (allowJump){
                if (msg.what == 0) {
                    jumpToLoginPage();
                } else if (msg.what == 1) {
                    jumpToMainPage();
                } else if (msg.what == 2) {
                    jumpToGuidePage();
                }
            }
        }
    };

    /**
     * Each jump finishes this activity, which in turn runs onDestroy and its upgrade check.
     */
    private void jumpToLoginPage() {
        LoginActivity.start(this,false);
        finish();
    }

    private void jumpToMainPage() {
        MainActivity.start(this);
        finish();
    }

    private void jumpToGuidePage() {
        GuideActivity.start(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The upgrade check runs when the welcome page is destroyed, which includes after every
        // jump. A jump still pending, when the user left before the delay passed, is dropped.
        mHandler.removeCallbacksAndMessages(null);
        new UpgradeUtil().checkUpgrade(null, false, null);
        super.onDestroy();
    }
}
