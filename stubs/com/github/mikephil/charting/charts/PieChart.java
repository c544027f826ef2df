// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, not served by the
// registry): draws the slices plainly as a ring in their colours, with the centre text (spans and
// line breaks kept) in the hole. A tap on a slice is reported to the OnChartValueSelectedListener,
// a tap beside the pie as nothing selected. The renderer is not rebuilt: slices carry no text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float mHoleRadiusPercent = 50f;
    private CharSequence mCenterText = "";
    private float mCenterTextOffsetX;
    private float mCenterTextOffsetY;
    private OnChartValueSelectedListener mSelectionListener;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlicePaint.setStyle(Paint.Style.STROKE);
        mCenterTextPaint.setTextSize(dp(12f));
        mCenterTextPaint.setColor(Color.BLACK);
    }

    /** The pie does not turn. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** The see-through ring round the hole is not drawn. */
    public void setTransparentCircleRadius(float percent) {
    }

    /** In dp. */
    public void setCenterTextOffset(float x, float y) {
        mCenterTextOffsetX = dp(x);
        mCenterTextOffsetY = dp(y);
    }

    /** Slices end square. */
    public void setDrawRoundedSlices(boolean enabled) {
    }

    /** Slices carry no text here, value or label. */
    public void setDrawValueText(boolean enabled) {
    }

    /** Values are not drawn, as percentages or otherwise. */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setCenterTextColor(int color) {
        mCenterTextPaint.setColor(color);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** The square the pie fills, centred in the content area. */
    private RectF getPieBounds() {
        RectF content = getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        return new RectF(content.centerX() - radius, content.centerY() - radius,
                content.centerX() + radius, content.centerY() + radius);
    }

    private float getTotal(List<PieEntry> values) {
        float total = 0f;
        for (PieEntry e : values) {
            total += Math.abs(e.getY());
        }
        return total;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        RectF pie = getPieBounds();
        float radius = pie.width() / 2f;
        float ring = radius * (1f - mHoleRadiusPercent / 100f);
        PieDataSet set = mData.getDataSetByIndex(0);
        List<PieEntry> values = set.getValues();
        float total = getTotal(values);
        if (total > 0f) {
            mSlicePaint.setStrokeWidth(ring);
            RectF arc = new RectF(pie);
            arc.inset(ring / 2f, ring / 2f);
            // Slices run clockwise from the top.
            float angle = -90f;
            for (int i = 0; i < values.size(); i++) {
                float sweep = Math.abs(values.get(i).getY()) / total * 360f;
                mSlicePaint.setColor(set.getColor(i));
                canvas.drawArc(arc, angle, sweep, false, mSlicePaint);
                angle += sweep;
            }
        }
        if (mCenterText.length() > 0) {
            int width = (int) Math.max(1f, (radius - ring) * 2f * 0.9f);
            @SuppressWarnings("deprecation")
            StaticLayout layout = new StaticLayout(mCenterText, mCenterTextPaint, width,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(pie.centerX() - width / 2f + mCenterTextOffsetX,
                    pie.centerY() - layout.getHeight() / 2f + mCenterTextOffsetY);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            if (mSelectionListener != null) {
                selectAt(event.getX(), event.getY());
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Finds the slice under a point within the pie's radius, the hole included. */
    private void selectAt(float x, float y) {
        RectF pie = getPieBounds();
        double dx = x - pie.centerX();
        double dy = y - pie.centerY();
        List<PieEntry> values = mData.getDataSetByIndex(0).getValues();
        float total = getTotal(values);
        if (Math.hypot(dx, dy) <= pie.width() / 2f && total > 0f) {
            // Degrees clockwise from the top.
            double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 450d) % 360d;
            float start = 0f;
            for (int i = 0; i < values.size(); i++) {
                PieEntry e = values.get(i);
                start += Math.abs(e.getY()) / total * 360f;
                if (angle < start) {
                    mSelectionListener.onValueSelected(e, new Highlight(i, e.getY(), 0));
                    return;
                }
            }
        }
        mSelectionListener.onNothingSelected();
    }
}
