/*
 * Stand-in for CityPickerView's DistrictBean: a district of a city, by name.
 */
package com.lljjcoder.bean;

public class DistrictBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name, as the picker's lists show it. */
    @Override
    public String toString() {
        return name;
    }
}
