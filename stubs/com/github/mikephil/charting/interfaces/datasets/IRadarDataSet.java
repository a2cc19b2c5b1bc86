/*
 * Stand-in for MPAndroidChart's IRadarDataSet: what a radar chart reads from a data set to draw its polygon.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

public interface IRadarDataSet {

    int getEntryCount();

    RadarEntry getEntryForIndex(int index);

    /** Outline colour. */
    int getColor();

    int getFillColor();

    boolean isDrawFilledEnabled();

    int getFillAlpha();

    /** Outline width in dp. */
    float getLineWidth();
}
