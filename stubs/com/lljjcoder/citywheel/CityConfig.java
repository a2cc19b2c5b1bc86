/*
 * Stand-in for CityPickerView's CityConfig (and its Builder): the picker's settings; the app sets the colour of
 * the confirm button ("#rrggbb").
 */
package com.lljjcoder.citywheel;

public class CityConfig {

    private final String confirmTextColor;

    private CityConfig(Builder builder) {
        confirmTextColor = builder.confirmTextColor;
    }

    /** The confirm button's colour, or null for the dialog's own. */
    public String getConfirmTextColor() {
        return confirmTextColor;
    }

    public static class Builder {

        private String confirmTextColor;

        public Builder confirTextColor(String color) {
            confirmTextColor = color;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
