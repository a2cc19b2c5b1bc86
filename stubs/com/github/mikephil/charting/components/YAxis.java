/*
 * Stand-in for MPAndroidChart's YAxis: the value axis; on a radar chart its range sets the web's scale and its
 * label count the number of inner web rings.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
