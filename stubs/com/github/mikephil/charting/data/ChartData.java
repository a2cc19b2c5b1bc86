/*
 * Stand-in for MPAndroidChart's ChartData: the data sets a chart draws and how their values are printed
 * (on/off, text size in dp, text colour, formatter).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.util.List;

public abstract class ChartData<T> {

    private final List<T> mDataSets;
    private float mValueTextSize = 10f;
    private int mValueTextColor = Color.BLACK;
    private boolean mDrawValues = true;
    private DefaultValueFormatter mValueFormatter = new DefaultValueFormatter(1);

    protected ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    /**
     * These value-text settings stay on this object for the chart to read, whereas the library's
     * setters pass them on to every data set.
     */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public DefaultValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(DefaultValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
