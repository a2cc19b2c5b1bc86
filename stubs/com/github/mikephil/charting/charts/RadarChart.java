/*
 * Stand-in for MPAndroidChart's RadarChart: draws a web (one spoke per entry, inner rings by the y axis's label
 * count) and over it each RadarData set as a polygon, filled and outlined in the set's colours, scaled to the
 * y axis's range (fixed when set, else 0 to the largest value; values above a fixed maximum still fit, as the web
 * shrinks); the spokes carry the labels the x axis's value formatter gives for their index, and the rings the
 * y axis's values when its labels are on.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.Arrays;

/**
 * This stub only draws: it has no touch handling and no animation, unlike the library's
 * RadarChart, which by default rotates on a drag and highlights a tapped point.
 */
public class RadarChart extends Chart<RadarData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis();
    private float mWebLineWidth = 2.5f;
    private int mWebColor = Color.rgb(122, 122, 122);
    private float mWebLineWidthInner = 1.5f;
    private int mWebColorInner = Color.rgb(122, 122, 122);

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    /** Width (dp) of the spokes. */
    public float getWebLineWidth() {
        return mWebLineWidth;
    }

    public void setWebLineWidth(float width) {
        mWebLineWidth = width;
    }

    public int getWebColor() {
        return mWebColor;
    }

    public void setWebColor(int color) {
        mWebColor = color;
    }

    /** Width (dp) of the rings. */
    public float getWebLineWidthInner() {
        return mWebLineWidthInner;
    }

    public void setWebLineWidthInner(float width) {
        mWebLineWidthInner = width;
    }

    public int getWebColorInner() {
        return mWebColorInner;
    }

    public void setWebColorInner(int color) {
        mWebColorInner = color;
    }

    private Path polygon(float cx, float cy, float[] radii) {
        Path path = new Path();
        for (int i = 0; i < radii.length; i++) {
            double angle = Math.toRadians(-90.0 + 360.0 * i / radii.length);
            float x = cx + (float) Math.cos(angle) * radii[i];
            float y = cy + (float) Math.sin(angle) * radii[i];
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RadarData data = getData();
        if (data == null || data.getDataSets() == null) {
            return;
        }
        int count = 0;
        float largest = 0f;
        for (IRadarDataSet set : data.getDataSets()) {
            count = Math.max(count, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++) {
                largest = Math.max(largest, set.getEntryForIndex(i).getValue());
            }
        }
        if (count == 0) {
            return;
        }

        boolean drawXLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        String[] labels = new String[count];
        float labelRoom = 0f;
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        for (int i = 0; i < count && drawXLabels; i++) {
            labels[i] = mXAxis.getValueFormatter().getFormattedValue(i, mXAxis);
            labelRoom = Math.max(labelRoom, Math.max(mPaint.measureText(labels[i]), mPaint.getTextSize()));
        }
        float gap = dp(4f);
        // Without a fixed range the scale runs from 0 to the largest value and gets no padding,
        // while the library takes the y axis range from the data's smallest and largest values and
        // pads it.
        float min = mYAxis.isAxisMinimumCustom() ? mYAxis.getAxisMinimum() : 0f;
        float max = mYAxis.isAxisMaximumCustom() ? mYAxis.getAxisMaximum() : largest;
        if (max <= min) {
            max = min + 1f;
        }
        // Values above a fixed maximum reach past the web: the web shrinks so that they still fit.
        float reach = Math.max(1f, (largest - min) / (max - min));
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                - (drawXLabels ? labelRoom + 2 * gap : 0f)) / reach;
        if (radius <= 0f) {
            return;
        }

        // Rings, then spokes.
        int rings = Math.max(1, mYAxis.getLabelCount());
        // The ring count is the y axis label count exactly as set, while the library rounds the
        // axis labels to even steps, so its ring count can differ unless the count is forced.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mWebColorInner);
        mPaint.setStrokeWidth(dp(mWebLineWidthInner));
        float[] radii = new float[count];
        for (int ring = 1; ring <= rings; ring++) {
            Arrays.fill(radii, radius * ring / rings);
            canvas.drawPath(polygon(cx, cy, radii), mPaint);
        }
        mPaint.setColor(mWebColor);
        mPaint.setStrokeWidth(dp(mWebLineWidth));
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(-90.0 + 360.0 * i / count);
            canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, mPaint);
        }

        // One polygon per data set.
        for (IRadarDataSet set : data.getDataSets()) {
            float[] points = new float[count];
            for (int i = 0; i < set.getEntryCount(); i++) {
                points[i] = radius * Math.max(0f, (set.getEntryForIndex(i).getValue() - min) / (max - min));
            }
            Path path = polygon(cx, cy, points);
            if (set.isDrawFilledEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, mPaint);
            }
            if (set.getLineWidth() > 0f) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(set.getColor());
                mPaint.setStrokeWidth(dp(set.getLineWidth()));
                canvas.drawPath(path, mPaint);
            }
            if (data.isDrawValuesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(data.getValueTextColor());
                mPaint.setTextSize(dp(data.getValueTextSize()));
                mPaint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    double angle = Math.toRadians(-90.0 + 360.0 * i / count);
                    canvas.drawText(data.getValueFormatter().getFormattedValue(set.getEntryForIndex(i).getValue()),
                            cx + (float) Math.cos(angle) * points[i], cy + (float) Math.sin(angle) * points[i] - gap, mPaint);
                }
            }
        }

        // Spoke labels outside the web, ring values along the first spoke.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (drawXLabels) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            for (int i = 0; i < count; i++) {
                double angle = Math.toRadians(-90.0 + 360.0 * i / count);
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                float x = cx + cos * (radius * reach + gap) + cos * mPaint.measureText(labels[i]) / 2f + dp(mXAxis.getXOffset());
                float y = cy + sin * (radius * reach + gap) + sin * mPaint.getTextSize() / 2f + mPaint.getTextSize() / 3f
                        + dp(mXAxis.getYOffset());
                canvas.drawText(labels[i], x, y, mPaint);
            }
        }
        if (mYAxis.isEnabled() && mYAxis.isDrawLabelsEnabled()) {
            mPaint.setColor(mYAxis.getTextColor());
            mPaint.setTextSize(dp(mYAxis.getTextSize()));
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (int ring = 0; ring <= rings; ring++) {
                float value = min + (max - min) * ring / rings;
                canvas.drawText(mYAxis.getValueFormatter().getFormattedValue(value, mYAxis),
                        cx + gap, cy - radius * ring / rings, mPaint);
            }
        }
    }
}
