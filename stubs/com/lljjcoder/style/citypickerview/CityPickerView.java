/*
 * Stand-in for CityPickerView's CityPickerView: a dialog with three drop-down lists, province, city and district,
 * each following the one above, filled from regions.json next to this file (a few real provinces). "确定" calls
 * the listener's onSelected with the three items shown; "取消", back or a tap outside calls onCancel.
 */
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityPickerView {

    private Context mContext;
    private CityConfig mConfig = new CityConfig.Builder().build();
    private OnCityItemClickListener mListener;
    private List<ProvinceBean> mProvinces = new ArrayList<>();

    /** Keeps the context the dialog is shown in and reads the region data. */
    public void init(Context context) {
        mContext = context;
        try (InputStream in = CityPickerView.class.getResourceAsStream("regions.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            mProvinces = Arrays.asList(new Gson().fromJson(reader, ProvinceBean[].class));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("region data regions.json not readable", e);
        }
    }

    public void setConfig(CityConfig config) {
        mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void showCityPicker() {
        if (mContext == null) {
            throw new IllegalStateException("init(context) was not called");
        }
        // Here the three lists are Spinners in an AlertDialog, unlike the library, whose picker
        // shows scrolling wheels in a pop-up window.
        final Spinner province = new Spinner(mContext);
        final Spinner city = new Spinner(mContext);
        final Spinner district = new Spinner(mContext);
        LinearLayout lists = new LinearLayout(mContext);
        lists.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        lists.setPadding(padding, padding, padding, 0);
        lists.addView(province);
        lists.addView(city);
        lists.addView(district);

        province.setAdapter(adapter(mProvinces));
        showCities(city, district, selected(mProvinces, 0));
        province.setOnItemSelectedListener(onSelect(position ->
                showCities(city, district, selected(mProvinces, position))));
        city.setOnItemSelectedListener(onSelect(position -> {
            CityBean shown = (CityBean) city.getItemAtPosition(position);
            district.setAdapter(adapter(shown == null ? null : shown.getDistrictList()));
        }));

        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(lists)
                .setPositiveButton("确定", (d, which) -> {
                    if (mListener != null) {
                        mListener.onSelected((ProvinceBean) province.getSelectedItem(),
                                (CityBean) city.getSelectedItem(), (DistrictBean) district.getSelectedItem());
                    }
                })
                .setNegativeButton("取消", (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                })
                .create();
        dialog.show();
        if (mConfig != null && mConfig.getConfirmTextColor() != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(mConfig.getConfirmTextColor()));
        }
    }

    private void showCities(Spinner city, Spinner district, ProvinceBean province) {
        List<CityBean> cities = province == null ? null : province.getCityList();
        city.setAdapter(adapter(cities));
        CityBean first = selected(cities, 0);
        district.setAdapter(adapter(first == null ? null : first.getDistrictList()));
    }

    private static <T> T selected(List<T> items, int position) {
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    private <T> ArrayAdapter<T> adapter(List<T> items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item,
                items == null ? new ArrayList<>() : items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private interface PositionListener {
        void onPosition(int position);
    }

    private static AdapterView.OnItemSelectedListener onSelect(final PositionListener listener) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }
}
