package com.soldevel.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions for an activity or a support fragment that is a BaseContext. The answer
 * comes back through the BaseContext's PermissionListener methods.
 */
public final class PermissionManager {

    private PermissionManager() {
    }

    /**
     * False for a null context or when any of the permissions is missing.
     */
    public static boolean hasPermissionGranted(BaseContext baseContext, String... permissions) {
        if (baseContext == null) {
            return false;
        }
        Context context = baseContext.getContext();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls onPermissionGranted at once when everything is already granted; otherwise asks the
     * system, from the fragment itself so that the result reaches the fragment.
     */
    public static void requestPermission(BaseContext baseContext, int requestCode, String... permissions) {
        if (hasPermissionGranted(baseContext, permissions)) {
            baseContext.onPermissionGranted(requestCode);
        } else if (baseContext instanceof Fragment) {
            ((Fragment) baseContext).requestPermissions(permissions, requestCode);
        } else if (baseContext instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) baseContext, permissions, requestCode);
        }
    }

    /**
     * The first refused permission decides: if the system would still show its dialog, it is
     * denied, otherwise ("don't ask again") permanently denied. An empty result means the request
     * was interrupted and reports nothing.
     */
    public static void handleRequestPermissionResult(BaseContext baseContext, int requestCode,
                                                     String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRationale(baseContext, permissions[i])) {
                    baseContext.onPermissionDenied(requestCode);
                } else {
                    baseContext.onPermissionPermanentlyDenied(requestCode);
                }
                return;
            }
        }
        if (grantResults.length > 0) {
            baseContext.onPermissionGranted(requestCode);
        }
    }

    private static boolean shouldShowRationale(BaseContext baseContext, String permission) {
        if (baseContext instanceof Fragment) {
            return ((Fragment) baseContext).shouldShowRequestPermissionRationale(permission);
        }
        return baseContext instanceof Activity
                && ActivityCompat.shouldShowRequestPermissionRationale((Activity) baseContext, permission);
    }
}
