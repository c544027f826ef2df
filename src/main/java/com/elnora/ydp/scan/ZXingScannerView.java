package com.elnora.ydp.scan;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.BarcodeScannerView;

/**
 * Camera preview that decodes each frame with ZXing, on the me.dm7 scanner core. After a result it
 * stops decoding but keeps its handler, so restartPreview resumes scanning for the same handler.
 */
public class ZXingScannerView extends BarcodeScannerView {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler mResultHandler;

    /**
     * @param scaleToFill true lets the preview fill the whole view, cropping the camera picture
     *                    instead of leaving bars beside it
     */
    public ZXingScannerView(Context context, boolean scaleToFill) {
        super(context);
        setShouldScaleToFill(scaleToFill);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /**
     * Asks the camera for the next preview frame again.
     */
    public void restartPreview() {
        resumeCameraPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mResultHandler == null) {
            return;
        }
        Camera.Size size;
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            // The camera was released while this frame was on its way.
            return;
        }
        int width = size.width;
        int height = size.height;
        // The frame comes in the sensor's orientation; turn it as the preview is turned.
        int rotationCount = getRotationCount();
        if (rotationCount == 1 || rotationCount == 3) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        data = getRotatedData(data, camera);
        final Result rawResult = decode(data, width, height);
        if (rawResult == null) {
            camera.setOneShotPreviewCallback(this);
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResultHandler != null) {
                    mResultHandler.handleResult(rawResult);
                }
            }
        });
    }

    private Result decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No barcode in this frame.
            return null;
        } finally {
            mMultiFormatReader.reset();
        }
    }
}
