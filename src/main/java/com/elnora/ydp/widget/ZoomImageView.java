/*
 * Keeps one Matrix as the whole display state. fitImage rebuilds it from the view and image sizes,
 * and pinch, double-tap and drag then edit it in place through zoom and onScroll. Every edit ends
 * in keepInView, which pulls the mapped image back into place and pushes the matrix to the view.
 * onTouchEvent feeds each event to the scale detector first, and to the gesture detector only when
 * no pinch is under way.
 */
package com.elnora.ydp.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view that fits its image to the view and lets the user pinch or double-tap to zoom and
 * drag to move the zoomed image. Each new image starts fitted again.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * Holds only uniform scales and translations, so its X scale is the current zoom.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    /**
     * The scale at which the whole image fits the view; zooming never goes below it.
     */
    private float mFitScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the old position minus the new one, so they are negated to
                // move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Anything more than 1% above the fit scale counts as zoomed and goes back to fit;
                // otherwise it zooms to twice fit, e.g. fit 0.5 gives 1.0.
                float target = scale > mFitScale * 1.01f ? mFitScale : mFitScale * DOUBLE_TAP_ZOOM;
                zoom(target / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize refits and drops any zoom. This also fits
        // an image that was set before layout, when the size was still 0.
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // The super constructor may set an image before the matrix field exists.
        if (mMatrix == null || drawable == null) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        int vw = getWidth();
        int vh = getHeight();
        if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        // E.g. a 400x200 image in a 1000x1000 view: min(2.5, 5) = 2.5, so it shows at 1000x500 and
        // is moved down by 250 to centre it.
        mFitScale = Math.min(vw / (float) dw, vh / (float) dh);
        mMatrix.reset();
        mMatrix.postScale(mFitScale, mFitScale);
        mMatrix.postTranslate((vw - dw * mFitScale) / 2, (vh - dh * mFitScale) / 2);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps to [fit, 4 x fit]: with fit 0.5, scale 1.8 and factor 1.5 it asks for 2.7 and
        // gets 2.0, so the matrix scales by 2.0/1.8 about the focus.
        float target = Math.max(mFitScale, Math.min(scale * factor, mFitScale * MAX_ZOOM));
        mMatrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInView();
    }

    /**
     * Centres the image along a side where it is smaller than the view, and leaves no gap at the
     * edges along a side where it is larger.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        mMatrix.postTranslate(offset(mRect.left, mRect.right, getWidth()), offset(mRect.top, mRect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float offset(float start, float end, int size) {
        // Smaller than the view: with size 1000 and span 100..700, the offset is 400/2 - 100 =
        // 100, which moves the image to 200..800.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // Larger than the view: a gap at the start (start 50) is closed by -50, and a gap at the
        // end by size - end.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
