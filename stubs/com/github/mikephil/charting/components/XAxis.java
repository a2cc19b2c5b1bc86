/*
 * Stand-in for MPAndroidChart's XAxis: the axis along the entries; on a radar chart its labels name the
 * spokes (the formatter gets the entry index).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
