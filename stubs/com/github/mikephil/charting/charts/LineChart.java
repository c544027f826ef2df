// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, not served by the
// registry): draws each line series plainly, its fill, point circles and the point labels that the
// set's value formatter returns, with the x-axis labels below. The renderer is not rebuilt.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Draws each line series in the content area with its fill, circles and value labels; unlike
 * MPAndroidChart's LineChart, it draws no y-axis labels and no grid lines.
 */
public class LineChart extends BarLineChartBase<LineData> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context, null);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        float labelRoom = 0f;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
            if (set.isDrawValuesEnabled()) {
                labelRoom = Math.max(labelRoom, dp(set.getValueTextSize()) * 1.5f + dp(set.getCircleRadius()));
            }
        }
        if (xMin > xMax) {
            return;
        }
        // A tenth of the value range is kept free above and below the line.
        float space = yMax > yMin ? (yMax - yMin) * 0.1f : Math.max(Math.abs(yMax), 1f);
        yMin -= space;
        yMax += space;
        RectF area = new RectF(content.left, content.top + labelRoom, content.right, content.bottom - getXLabelHeight());
        float[] range = getXRange(xMin, xMax);
        drawXLabels(canvas, range, area);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            drawDataSet(canvas, mData.getDataSetByIndex(i), range, yMin, yMax, area);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float[] range, float yMin, float yMax, RectF area) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) {
            return;
        }
        int count = values.size();
        float[] px = new float[count];
        float[] py = new float[count];
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = values.get(i);
            px[i] = toPixelX(e.getX(), range, area);
            py[i] = area.bottom - (e.getY() - yMin) / (yMax - yMin) * area.height();
            if (i == 0) {
                line.moveTo(px[i], py[i]);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (px[i - 1] + px[i]) / 2f;
                line.cubicTo(midX, py[i - 1], midX, py[i], px[i], py[i]);
            } else {
                line.lineTo(px[i], py[i]);
            }
        }
        canvas.save();
        canvas.clipRect(area.left, 0f, area.right, getHeight());
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px[count - 1], area.bottom);
            fill.lineTo(px[0], area.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) px[0], (int) area.top, (int) Math.ceil(px[count - 1]), (int) area.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(0));
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setColor(set.getColor(0));
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getCircleColor());
        // The circles are solid, without the hole that MPAndroidChart draws in them by default.
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(px[i], py[i], dp(set.getCircleRadius()), mPaint);
        }
        canvas.restore();
        if (set.isDrawValuesEnabled()) {
            ValueFormatter formatter = set.getValueFormatter();
            mPaint.setTextSize(dp(set.getValueTextSize()));
            mPaint.setColor(set.getValueTextColor());
            for (int i = 0; i < count; i++) {
                if (px[i] >= area.left - 1f && px[i] <= area.right + 1f) {
                    Entry e = values.get(i);
                    String label = formatter != null ? formatter.getFormattedValue(e.getY(), e) : String.valueOf(e.getY());
                    canvas.drawText(label, px[i], py[i] - dp(set.getCircleRadius()) - dp(4f), mPaint);
                }
            }
        }
    }
}
