/*
 * Gives activities a shared runtime-permission flow driven by request codes. System results go to
 * PermissionManager, and the BaseContext callbacks implemented here handle the granted, denied and
 * permanently denied codes. A denial asks again for the permission mapped to that code. A
 * permanent denial shows a dialog whose positive button opens the app's settings page. Returning
 * from that page arrives in onActivityResult with the same code and starts the request again, so
 * the codes 101, 103, 105 and 106 loop until the permission is granted or the dialog is cancelled.
 */
package com.soldevel.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.PermissionDialog;
import com.soldevel.common.permission.BaseContext;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;

public abstract class PermissionActivity extends AppCompatActivity implements BaseContext {

    private static final String TAG = "PermissionActivity";

    @NonNull
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result passes through here, so a result carrying 101, 103, 105 or 106
        // from any started activity, including the settings screen opened below, re-requests the
        // mapped permission.
        requestPermissionAutomatically(requestCode);
    }

    private void requestPermissionAutomatically(int requestCode) {

        // Maps each known code to one permission: 106 to storage write, 105 to phone call, 103 to
        // coarse location and 101 to camera. Code 126 only calls the notification hook, and any
        // other code does nothing.
        if(requestCode == 106){
            PermissionManager.requestPermission(this, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else if(requestCode == 105){
            PermissionManager.requestPermission(this, 105, Manifest.permission.CALL_PHONE);
        }
        else if(requestCode == 103){
            PermissionManager.requestPermission(this, 103, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        else if(requestCode == 101){
            PermissionManager.requestPermission(this, 101, Manifest.permission.CAMERA);
        }
        else if(requestCode == 126){
            onRequestPermissionsResultFromNotify();
        }
    }
    //通知栏
    protected void onRequestPermissionsResultFromNotify() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes of 65535 or more are not handled here; the support library encodes requests made
        // from fragments above that range and routes them to the fragment itself.
        if(requestCode < 65535){
            PermissionManager.handleRequestPermissionResult(this, requestCode,
                    permissions, grantResults);
        }
    }

    @Override
    public void onPermissionGranted(final int requestCode) {
        CommonLogger.d(TAG, "onPermissionGranted: requestCode:" + requestCode);

    }

    private PermissionDialog permissionDialog;
    private int deniedRequestCode;

    @Override
    public void onPermissionPermanentlyDenied(final int requestCode) {
        CommonLogger.d(TAG, "onPermissionPermanentlyDenied: requestCode:" + requestCode);
        // Built only once and shown again on later calls; its listener opens the settings for
        // the latest requestCode.
        deniedRequestCode = requestCode;
        if(permissionDialog == null){
            permissionDialog = new PermissionDialog.Builder(getContext())
                    .setTitle(getString(R.string.common_text_tips))
                    .setMessage(getString(R.string.common_text_rationale))
                    .setPositiveText(getString(R.string.common_text_setting))
                    .setNegativeText(getString(R.string.common_text_cancel))
                    .setCancelableType(BaseDialog.NO_CANCELED)
                    .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                        @Override
                        public void onPositive() {
                            startForResult(deniedRequestCode);
                        }

                        @Override
                        public void onNegative() {
                            // Cancel only shows a toast and requests nothing, so the permission
                            // stays denied.
                            ToastUtil.toast(R.string.common_text_no_permission);
                        }
                    })
                    .build();
        }
        permissionDialog.show();
    }

    private void startForResult(int requestCode) {
        // Opens this app's details page in system settings, started with the denied code so that
        // coming back lands in onActivityResult and asks for the same permission again.
        final Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getContext().getPackageName(), null));
        startActivityForResult(permissionIntent, requestCode);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        CommonLogger.d(TAG, "onPermissionDenied: requestCode:" + requestCode);
        // For mapped codes the same request is issued again right away; other codes end here.
        requestPermissionAutomatically(requestCode);
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }
}
