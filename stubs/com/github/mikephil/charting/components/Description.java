/*
 * Stand-in for MPAndroidChart's Description: the on/off switch of a chart's description text. The app only
 * turns it off, and the stand-in charts carry no description text, so they draw none.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
