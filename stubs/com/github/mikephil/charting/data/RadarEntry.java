/*
 * Stand-in for MPAndroidChart's RadarEntry: one value of a radar data set; its place in the set is its spoke.
 */
package com.github.mikephil.charting.data;

public class RadarEntry {

    private final float mValue;

    public RadarEntry(float value) {
        mValue = value;
    }

    public float getValue() {
        return mValue;
    }
}
