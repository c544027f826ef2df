/*
 * Shows a barcode entry screen that either scans with the camera or takes typed text, and hands
 * each result to the host through OnBarcodeListener. The scanner view is created only when the
 * argument type is 0 and the camera permission is held, which sets isOpenCamera. startCamera and
 * stopCamera then flip isStopCamera, so each runs once per cycle, and startCamera acts only while
 * the scanner container is visible. Each decoded result schedules a preview restart through
 * InnerHandler after SCANNER_DELAY_TIME, and is passed on only while the fragment and the scanner
 * container are showing.
 */
package com.elnora.ydp.scan;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.hugo.android.scanner.BeepManager;

import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.util.Utils;
import com.soldevel.logger.log.CommonLogger;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.elnora.ydp.AppFragment;
import com.elnora.ydp.R;

import java.lang.ref.WeakReference;

public class BarcodeFragment extends AppFragment implements ZXingScannerView.ResultHandler {
    private static final String TAG = "BarcodeFragment";
    private static final String KEY = "type";
    /**
     * Plays the beep and vibration for each accepted scan; created in init.
     */
    private BeepManager beepManager;
    /**
     * Milliseconds handleResult waits before InnerHandler restarts the preview.
     */
    public static final long SCANNER_DELAY_TIME = 800;

    @BindView(R.id.scanTip)
    TextView mScanTipView;
    @BindView(R.id.editContainer)
    View editContainer;
    @BindView(R.id.etBarcode)
    EditText etBarcode;
    @BindView(R.id.barcodeScannerContainer)
    View scannerContainer;

    private ZXingScannerView mScannerView;
    private OnBarcodeListener mOnBarcodeListener;

    /**
     * Read from the arguments in onAttach, 0 when absent; only 0 sets up the camera in init.
     */
    private int type;
    /**
     * True once the scanner view has been added; startCamera and stopCamera do nothing while it is
     * false.
     */
    private boolean isOpenCamera;
    /**
     * True while the camera is stopped; it starts true so the first startCamera may run, and
     * startCamera and stopCamera each check and flip it so repeated calls do nothing.
     */
    private boolean isStopCamera = true;
    private InnerHandler innerHandler;

    /**
     * Stores type in the arguments bundle so the fragment keeps it when re-created, and onAttach
     * reads it back.
     */
    public static BarcodeFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY, type);
        BarcodeFragment fragment = new BarcodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the listener only when it implements OnBarcodeListener; otherwise
        // results go nowhere, since every call to it is null-checked.
        if (context instanceof OnBarcodeListener) {
            mOnBarcodeListener = (OnBarcodeListener) context;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt(KEY, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_barcode;
    }

    @Override
    protected void init() {
        isOpenCamera = false;
        beepManager = new BeepManager(getActivity());
        innerHandler = new InnerHandler(this);
        // Without the permission the scanner view is added later in onPermissionGranted, which
        // matches on the same request code 101.
        if (type == 0) {
            //初始化二维码识别控件
            boolean granted = PermissionManager.hasPermissionGranted(this, Manifest.permission.CAMERA);
            if (granted) {
                addScannerView();
                isOpenCamera = true;
            } else {
                PermissionManager.requestPermission(this, 101, Manifest.permission.CAMERA);
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == 101) {
            addScannerView();
            isOpenCamera = true;
        }
    }

    private void addScannerView() {
        CommonLogger.d(TAG, "addScannerView: ");
        FrameLayout viewFinderContainer = mRootView.findViewById(R.id.viewFinderContainer);
        //这里我使用的frameLayout兼容当前fragment高度为全屏高度
        mScannerView = new ZXingScannerView(getActivity(), true);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        int statusBarHeight = Utils.getStatusBarHeight(getActivity());
        int navBarHeight = Utils.getNavigationBarHeight(getActivity());
        // The preview fills the space between the status bar and the navigation bar, e.g. a 1920
        // px tall screen with a 72 px status bar and a 144 px navigation bar gives 1704 px.
        int realHeight = screenHeight - statusBarHeight - navBarHeight;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, realHeight);
        params.gravity = Gravity.TOP;
        viewFinderContainer.addView(mScannerView, params);
    }

    @Override
    protected void onVisible(boolean isFirstVisible) {
        CommonLogger.d(TAG, "onVisible: ");
        // startCamera's own guards decide whether the camera actually starts.
        startCamera();
    }

    @Override
    protected void onInvisible() {
        CommonLogger.d(TAG, "onInvisible: ");
        // Clears the typed text and refocuses the field 500 ms later before the camera stops.
        requestFocus();
        stopCamera();
    }

    public void startCamera() {
        CommonLogger.d(TAG, "startCamera: isOpenCamera=" + isOpenCamera + ",isStopCamera=" + isStopCamera);
        if (!isOpenCamera) return;
        if (!isStopCamera) return;
        boolean visibleHint = getUserVisibleHint();
        boolean visible = isVisible();
        boolean resumed = isResumed();
        // Only the scanner container's visibility gates the start; the other three flags are only
        // logged.
        boolean isVisible = scannerContainer != null && scannerContainer.getVisibility() == View.VISIBLE;
        CommonLogger.d(TAG, "startCamera: userVisibleHint=" + visibleHint + ",resumed=" + resumed + ",visible=" + visible + ",isVisible=" + isVisible);
        if (isVisible) {
            // Set before starting so a repeated call returns at the isStopCamera guard.
            isStopCamera = false;
            if (mScannerView != null) {
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            }
        }
    }

    public void requestFocus() {
        etBarcode.setText("");
        // The focus request is posted to the field with a 500 ms delay, so it runs later on the UI
        // thread rather than immediately.
        etBarcode.postDelayed(new Runnable() {
            @Override
            public void run() {
                etBarcode.setFocusable(true);
                etBarcode.setFocusableInTouchMode(true);
                etBarcode.requestFocus();
            }
        }, 500);
    }

    public void stopCamera() {
        if (!isOpenCamera) return;
        if (isStopCamera) return;
        // The flag is set before the view is touched, so a second call returns early even when the
        // view is null.
        isStopCamera = true;
        if (mScannerView != null)
            mScannerView.stopCamera();
    }

    @OnClick({R.id.ivWrite, R.id.btnOK, R.id.ivCamera})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The typed text is trimmed; blank input shows a toast instead of reaching the
            // listener.
            case R.id.btnOK:
                String text = etBarcode.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    if (mOnBarcodeListener != null)
                        mOnBarcodeListener.updateBarcode(text);
                } else {
                    ToastUtil.toast(R.string.tips_barcode);
                }
                break;
            // ivCamera switches to the scanner panel, ivWrite to the typing panel.
            case R.id.ivCamera:
                inVisibleWrite();
                break;
            case R.id.ivWrite:
                inVisibleCamera();
                break;
        }
    }

    private void inVisibleCamera() {
        CommonLogger.d(TAG, "inVisibleCamera: isStopCamera=" + isStopCamera);
        etBarcode.setText("");
        if (editContainer.getVisibility() != View.VISIBLE) {
            editContainer.setVisibility(View.VISIBLE);
        }
        if (scannerContainer.getVisibility() != View.GONE) {
            scannerContainer.setVisibility(View.GONE);
        }
        etBarcode.setFocusable(true);
        etBarcode.setFocusableInTouchMode(true);
        etBarcode.requestFocus();
    }

    private void inVisibleWrite() {
        CommonLogger.d(TAG, "inVisibleWrite: isStopCamera=" + isStopCamera);
        if (editContainer.getVisibility() != View.GONE) {
            editContainer.setVisibility(View.GONE);
        }
        if (scannerContainer.getVisibility() != View.VISIBLE) {
            scannerContainer.setVisibility(View.VISIBLE);
        }
        //需要开启相机
        if (isStopCamera) {
            startCamera();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        boolean visibleHint = getUserVisibleHint();
        boolean resumed = isResumed();
        boolean visible = isVisible();
        boolean isVisible = scannerContainer != null && scannerContainer.getVisibility() == View.VISIBLE;
        if (innerHandler != null) {
            // The restart is queued before the visibility check, so the preview resumes after 800
            // ms even when this result is ignored.
            innerHandler.sendEmptyMessageDelayed(InnerHandler.MSG_RESTART_CAMERA, SCANNER_DELAY_TIME);
        }
        CommonLogger.d(TAG, "handleResult: userVisibleHint=" + visibleHint + ",resumed=" + resumed + ",visible=" + visible + ",isVisible=" + isVisible);
        // A result is accepted only while the fragment is user-visible, resumed and shown and the
        // scanner panel is visible; otherwise it is dropped.
        if (!visibleHint || !resumed || !visible || !isVisible) return;
        // ResultParser turns the raw result into a typed ParsedResult, and its string form is what
        // the listener receives.
        ParsedResult result = ResultParser.parseResult(rawResult);
        String barcode = result.toString();
        onBarcodeUpdate(barcode);
    }

    /**
     * Beeps and vibrates, clears and refocuses the typing field, then hands the text to the host.
     */
    public void onBarcodeUpdate(String barcode) {
        if (beepManager != null) {
            beepManager.playBeepSoundAndVibrate();
        }
        requestFocus();
        if (mOnBarcodeListener != null)
            mOnBarcodeListener.updateBarcode(barcode);
    }

    /**
     * Called from InnerHandler on the main thread once the delay ends.
     */
    public void restartPreviewAfterDelay() {
        if (mScannerView != null) {
            mScannerView.restartPreview();
        }
    }

    /**
     * Runs on the main looper and holds the fragment weakly, so a queued restart does not keep a
     * discarded fragment alive; once the fragment has been collected, the message is ignored.
     */
    public static class InnerHandler extends Handler {
        public static final int MSG_RESTART_CAMERA = 1;
        private final WeakReference<BarcodeFragment> weakReference;

        public InnerHandler(BarcodeFragment fragment) {
            super(Looper.getMainLooper());
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BarcodeFragment fragment = weakReference.get();
            if (fragment == null) return;
            switch (msg.what) {
                case MSG_RESTART_CAMERA:
                    fragment.restartPreviewAfterDelay();
                    break;
            }
        }
    }
}
