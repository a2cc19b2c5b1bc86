/*
 * Stand-in for MPAndroidChart's PieChart: draws its PieData as slices in the data set's colours (with an
 * optional hole, translucent ring and centre text), each slice's value (through the data's formatter, or as a
 * percentage) and its label; animateY grows the slices in with the easing curve; dragging turns the pie and
 * tapping a slice moves it out by the set's selection shift (tap again or highlightValues(null) to put it back).
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues;
    private final float[] mExtraOffsets = new float[4];
    private CharSequence mCenterText = "";
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTap = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;
    private float mPhase = 1f;
    private int mHighlighted = -1;

    private float mTouchDownX;
    private float mTouchDownY;
    private float mTouchStartAngle;
    private boolean mDragged;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    /** Room (dp) kept free around the pie, left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
        invalidate();
    }

    /** Accepted only: the pie turns while the finger drags it and stops when it lifts, with no fling to slow. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
        invalidate();
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
        invalidate();
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
        invalidate();
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
        invalidate();
    }

    /** Angle (degrees, clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = ((angle % 360f) + 360f) % 360f;
        invalidate();
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
        invalidate();
    }

    /** Entry label size in dp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
        invalidate();
    }

    /** Grows the slices from nothing to their full angles over {@code durationMillis}. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            mPhase = (float) a.getAnimatedValue();
            invalidate();
        });
        mPhase = 0f;
        animator.start();
    }

    /** Moves out the slice at the first index given; null or empty puts every slice back. */
    public void highlightValues(int[] indices) {
        // Takes slice indices here and keeps only the first; MPAndroidChart's highlightValues
        // takes Highlight objects instead, and its chart has no getHighlightedIndex.
        mHighlighted = indices == null || indices.length == 0 ? -1 : indices[0];
        invalidate();
    }

    /** Index of the slice moved out, or -1. */
    public int getHighlightedIndex() {
        return mHighlighted;
    }

    private RectF contentRect() {
        return new RectF(getPaddingLeft() + dp(mExtraOffsets[0]), getPaddingTop() + dp(mExtraOffsets[1]),
                getWidth() - getPaddingRight() - dp(mExtraOffsets[2]),
                getHeight() - getPaddingBottom() - dp(mExtraOffsets[3]));
    }

    private float radius(RectF content) {
        float shift = getData() == null ? 0f : dp(getData().getDataSet().getSelectionShift());
        return Math.max(0f, Math.min(content.width(), content.height()) / 2f - shift);
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.max(0f, set.getEntryForIndex(i).getValue());
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws neither the description nor the legend that Chart holds; MPAndroidChart draws both
        // by default.
        super.onDraw(canvas);
        PieData data = getData();
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        RectF content = contentRect();
        float cx = content.centerX();
        float cy = content.centerY();
        float radius = radius(content);
        float total = total(set);
        if (radius <= 0f) {
            return;
        }

        mPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        if (total > 0f) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.max(0f, set.getEntryForIndex(i).getValue()) / total * 360f * mPhase;
                if (sweep > 0f) {
                    float shift = i == mHighlighted ? dp(set.getSelectionShift()) : 0f;
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float dx = (float) Math.cos(mid) * shift;
                    float dy = (float) Math.sin(mid) * shift;
                    mPaint.setColor(set.getColor(i));
                    canvas.drawArc(new RectF(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy),
                            angle, sweep, true, mPaint);
                }
                angle += sweep;
            }
        }

        if (mDrawHole) {
            if (mTransparentCircleAlpha > 0) {
                mPaint.setColor(mTransparentCircleColor);
                mPaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            }
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }

        mPaint.setTextAlign(Paint.Align.CENTER);
        if (total > 0f) {
            float labelRadius = mDrawHole ? radius * (1f + mHoleRadius / 100f) / 2f : radius * 0.65f;
            angle = mRotationAngle;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float value = Math.max(0f, set.getEntryForIndex(i).getValue());
                float sweep = value / total * 360f * mPhase;
                if (sweep > 0f) {
                    float shift = i == mHighlighted ? dp(set.getSelectionShift()) : 0f;
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float x = cx + (float) Math.cos(mid) * (labelRadius + shift);
                    float y = cy + (float) Math.sin(mid) * (labelRadius + shift);
                    if (data.isDrawValuesEnabled()) {
                        // Appends " %" itself after formatting the percentage; MPAndroidChart
                        // hands the percentage to the formatter and leaves any sign to it, as its
                        // PercentFormatter adds one.
                        String text = mUsePercentValues
                                ? data.getValueFormatter().getFormattedValue(value / total * 100f) + " %"
                                : data.getValueFormatter().getFormattedValue(value);
                        mPaint.setColor(data.getValueTextColor());
                        mPaint.setTextSize(dp(data.getValueTextSize()));
                        canvas.drawText(text, x, y, mPaint);
                    }
                    String label = set.getEntryForIndex(i).getLabel();
                    if (label != null && !label.isEmpty()) {
                        mPaint.setColor(mEntryLabelColor);
                        mPaint.setTextSize(dp(mEntryLabelTextSize));
                        canvas.drawText(label, x, y + mPaint.getTextSize(), mPaint);
                    }
                }
                angle += sweep;
            }
        }

        if (mDrawHole && mDrawCenterText && mCenterText.length() > 0) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(dp(12f));
            canvas.drawText(mCenterText.toString(), cx, cy + mPaint.getTextSize() / 3f, mPaint);
        }
    }

    /** Index of the slice under (x, y), or -1 outside the ring. */
    private int sliceAt(float x, float y) {
        PieData data = getData();
        if (data == null) {
            return -1;
        }
        PieDataSet set = data.getDataSet();
        RectF content = contentRect();
        float radius = radius(content);
        float total = total(set);
        double distance = Math.hypot(x - content.centerX(), y - content.centerY());
        if (total <= 0f || distance > radius || (mDrawHole && distance < radius * mHoleRadius / 100f)) {
            return -1;
        }
        double touchAngle = Math.toDegrees(Math.atan2(y - content.centerY(), x - content.centerX()));
        double fromStart = ((touchAngle - mRotationAngle) % 360 + 360) % 360;
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += Math.max(0f, set.getEntryForIndex(i).getValue()) / total * 360f;
            if (fromStart < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getData() == null) {
            return super.onTouchEvent(event);
        }
        RectF content = contentRect();
        float touchAngle = (float) Math.toDegrees(Math.atan2(event.getY() - content.centerY(),
                event.getX() - content.centerX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                mTouchStartAngle = touchAngle - mRotationAngle;
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - mTouchDownX, event.getY() - mTouchDownY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragged = true;
                }
                if (mDragged && mRotationEnabled) {
                    setRotationAngle(touchAngle - mTouchStartAngle);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragged && mHighlightPerTap) {
                    int slice = sliceAt(event.getX(), event.getY());
                    mHighlighted = slice == mHighlighted ? -1 : slice;
                    invalidate();
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
