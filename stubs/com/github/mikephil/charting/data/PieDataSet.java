/*
 * Stand-in for MPAndroidChart's PieDataSet: the slices of a pie chart, their colours and how far (dp) a
 * tapped slice moves out. Entries here carry no icons, so setDrawIcons has nothing to show.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float mSelectionShift = 18f;
    private boolean mDrawIcons = true;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public boolean isDrawIconsEnabled() {
        return mDrawIcons;
    }

    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }
}
