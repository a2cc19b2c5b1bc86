/*
 * Stand-in for CityPickerView's OnCityItemClickListener: what the picker calls back, onSelected with the province,
 * city and district confirmed (any may be null when a list is empty), onCancel when the picker is dismissed.
 * Both do nothing unless overridden.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
