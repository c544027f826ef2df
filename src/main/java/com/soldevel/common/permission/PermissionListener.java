package com.soldevel.common.permission;

public interface PermissionListener {
    void onPermissionGranted(int requestCode);

    /**
     * Denied, but the system may still ask again.
     */
    void onPermissionDenied(int requestCode);

    /**
     * Denied with "don't ask again": only the app settings screen can grant it now.
     */
    void onPermissionPermanentlyDenied(int requestCode);
}
