/*
 * Stand-in for MPAndroidChart's Easing: the easing curves a chart animation can follow (the app animates
 * its pie chart with EaseInOutQuad).
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {

    /** A curve from time fraction (0..1) to progress (0..1). */
    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2 * t * t : -1 + (4 - 2 * t) * t;

    private Easing() {
    }
}
