// Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting, not served by the
// registry): a chart over x and y axes. It maps values into its content area, draws the x-axis
// labels that the axis formatter returns, and with a minimum zoom above 1 shows a part of the x
// range that a horizontal drag moves. Touch scaling is not offered.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<?>> extends Chart<T> {
    /** Labels shown across the visible width at most, before the step between them grows. */
    private static final int LABEL_COUNT = 6;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDragEnabled = true;
    private float mScaleX = 1f;
    private float mScroll;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAxisPaint.setTextAlign(Paint.Align.CENTER);
        mAxisPaint.setTextSize(dp(10f));
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** The chart only zooms to its minimum scale, so turning scaling off changes nothing. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** No grid background is drawn. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** The x range is stretched to scaleX times the content width; y is not scaled. */
    public void setScaleMinima(float scaleX, float scaleY) {
        mScaleX = Math.max(1f, scaleX);
        invalidate();
    }

    /** The x range of the data, or the axis bounds where they are set. */
    protected float[] getXRange(float dataMin, float dataMax) {
        float min = mXAxis.getAxisMinimum() != null ? mXAxis.getAxisMinimum() : dataMin;
        float max = mXAxis.getAxisMaximum() != null ? mXAxis.getAxisMaximum() : dataMax;
        return new float[]{min, max > min ? max : min + 1f};
    }

    /** The horizontal pixel of x in the content area, after zoom and drag. */
    protected float toPixelX(float x, float[] range, RectF content) {
        return content.left + (x - range[0]) / (range[1] - range[0]) * content.width() * mScaleX - mScroll;
    }

    /** Space below the content that the x labels take. */
    protected float getXLabelHeight() {
        return mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mAxisPaint.getTextSize() * 1.8f : 0f;
    }

    /** Draws the labels that fall in the visible part of the range, under the content area. */
    protected void drawXLabels(Canvas canvas, float[] range, RectF content) {
        if (getXLabelHeight() == 0f) {
            return;
        }
        mAxisPaint.setColor(mXAxis.getTextColor());
        float visible = (range[1] - range[0]) / mScaleX;
        float granularity = mXAxis.getGranularity();
        float step = visible / LABEL_COUNT;
        if (granularity > 0f) {
            step = (float) Math.ceil(step / granularity) * granularity;
        }
        ValueFormatter formatter = mXAxis.getValueFormatter();
        float y = content.bottom + mAxisPaint.getTextSize() * 1.4f;
        for (float x = (float) Math.ceil(range[0] / step) * step; x <= range[1]; x += step) {
            float px = toPixelX(x, range, content);
            if (px >= content.left - 1f && px <= content.right + 1f) {
                String label = formatter != null ? formatter.getFormattedValue(x) : String.valueOf(x);
                canvas.drawText(label, px, y, mAxisPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !mDragEnabled || mScaleX <= 1f || mData == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (!mDragging) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    float dy = event.getY() - mDownY;
                    if (Math.abs(dy) > slop && Math.abs(dy) > Math.abs(dx)) {
                        return false;
                    }
                    if (Math.abs(dx) <= slop) {
                        return true;
                    }
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float maxScroll = getContentRect().width() * (mScaleX - 1f);
                mScroll = Math.max(0f, Math.min(maxScroll, mScroll - dx));
                mDownX = event.getX();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
