/*
 * Stand-in for MPAndroidChart's Legend: the on/off switch of a chart's legend. The app only turns it off,
 * and the stand-in charts draw no legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
