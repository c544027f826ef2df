package com.elnora.ydp.scan;

/**
 * Implemented by hosts that show or hide the camera layout.
 */
public interface OnCameraListener {
    /**
     * 显示相机布局
     *
     * @param height 布局高度
     */
    void showCamera(int height, int type);

    /**
     * 隐藏相机布局
     */
    void hideCamera();
}
