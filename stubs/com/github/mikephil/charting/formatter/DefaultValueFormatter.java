/*
 * Stand-in for MPAndroidChart's DefaultValueFormatter: prints a data value with a fixed number of decimals
 * (the app uses 0, so counts show as whole numbers).
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class DefaultValueFormatter {

    private final int mDigits;

    public DefaultValueFormatter(int digits) {
        mDigits = Math.max(0, digits);
    }

    public String getFormattedValue(float value) {
        return String.format(Locale.ROOT, "%." + mDigits + "f", value);
    }
}
