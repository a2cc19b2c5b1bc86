/*
 * Stand-in for CityPickerView's CityBean: a city of a province, by name, with its districts.
 */
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class CityBean {

    private String name;
    private List<DistrictBean> districtList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DistrictBean> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<DistrictBean> districtList) {
        this.districtList = districtList;
    }

    /** The name, as the picker's lists show it. */
    @Override
    public String toString() {
        return name;
    }
}
