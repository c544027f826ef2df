/*
 * Mirrors PermissionActivity for support fragments. Results go to PermissionManager, denials
 * re-request the permission mapped to the code, and a permanent denial shows a settings dialog
 * built once per fragment. Returning from the settings page reaches onActivityResult with the same
 * code and starts the request again. Its mapping differs at code 105 and has no case for the
 * notification code.
 */
package com.soldevel.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.PermissionDialog;
import com.soldevel.common.permission.BaseContext;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;

public abstract class PermissionFragment extends Fragment implements BaseContext {
    private static final String TAG = "PermissionFragment";

    @NonNull
    @Override
    public Context getContext() {
        // The support Fragment returns null here while detached, so the dialog and the settings
        // intent below need the fragment attached.
        return super.getContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for activities started from this fragment arrive here; codes 101, 103, 105 and
        // 106 re-request their mapped permission, including on return from the settings screen.
        requestPermissionAutomatically(requestCode);
    }

    private void requestPermissionAutomatically(int requestCode) {

        // Uses the same codes as PermissionActivity, except that 105 maps to READ_PHONE_STATE and
        // 126 has no case, so it does nothing.
        if(requestCode == 106){
            PermissionManager.requestPermission(this, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else if(requestCode == 105){
            PermissionManager.requestPermission(this, 105, Manifest.permission.READ_PHONE_STATE);
        }
        else if(requestCode == 103){
            PermissionManager.requestPermission(this, 103, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        else if(requestCode == 101){
            PermissionManager.requestPermission(this, 101, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // No code filter is needed, because the support library hands a fragment its own lower
        // 16-bit request code.
        PermissionManager.handleRequestPermissionResult(this, requestCode,
                permissions, grantResults);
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
                    ToastUtil.toast(R.string.common_text_no_permission);
                }
            })
                    .build();
        }
        permissionDialog.show();
    }

    private void startForResult(int requestCode) {
        // Started from the fragment, so the result of the settings page comes back to this
        // fragment's onActivityResult with the same code.
        final Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getContext().getPackageName(), null));
        startActivityForResult(permissionIntent, requestCode);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        CommonLogger.d(TAG, "onPermissionDenied: requestCode:" + requestCode);
        // For mapped codes the request is issued again right away; other codes end here.
        requestPermissionAutomatically(requestCode);
    }
}
