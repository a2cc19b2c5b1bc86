/*
 * Stand-in for MPAndroidChart's AxisBase: an axis of a chart: the formatter of its labels, its range (fixed
 * when set, else taken from the data), its number of labels and whether labels are drawn.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter mValueFormatter;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private boolean mCustomMinimum;
    private boolean mCustomMaximum;
    private int mLabelCount = 6;
    private boolean mDrawLabels = true;

    /** The formatter set, or one that prints the value with at most one decimal. */
    public IAxisValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            DecimalFormat format = new DecimalFormat("0.#");
            mValueFormatter = (value, axis) -> format.format(value);
        }
        return mValueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
        mCustomMinimum = true;
    }

    public boolean isAxisMinimumCustom() {
        return mCustomMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
        mCustomMaximum = true;
    }

    public boolean isAxisMaximumCustom() {
        return mCustomMaximum;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /** Labels are always spread evenly over the range here, so {@code force} changes nothing. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }
}
