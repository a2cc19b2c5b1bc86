/*
 * Lists schools near the stored location and, on a tap, sends the chosen entry as a
 * "select_school" event and closes. The location arrives through an event round trip.
 * startLocation shows loading and sends "location_start"; when a "location_finish" event comes
 * back, the stored address is read again, and if it is not blank the school list is fetched with
 * the stored latitude and longitude. If an address is already stored at launch, the list is
 * requested at once.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.Manifest
import android.view.View

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.SchoolListBean
import com.bellavan.zhimeinurseries.bean.response.SchoolListResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.home.adapter.SelectSchoolAdapter
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickListener
import com.bellavan.zhimeinurseries.utils.mmkv.LocationManager
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.act_select_school.*

class SelectSchoolActivity : BaseNetworkActivity() {

    override val title = resToString(R.string.select_school)
    override val layoutId = R.layout.act_select_school


    // Created on first use by whichever of begin or setViewListener touches it first.
    private val mAdapter: SelectSchoolAdapter by lazy { SelectSchoolAdapter() }

    override fun begin() {
        // The location result comes back only as an event handled in onEventBus, so registration
        // precedes any location request.
        registerEvent()

        recyclerSelectSchool.setLinearLayoutManager()
        recyclerSelectSchool.adapter = mAdapter

        mAdapter.setEmptyView()

        // A blank stored address shows the location_ing text and starts a location request; a
        // stored one loads the list right away.
        if (!setAddress(true))
            startLocation()
        else
            getSchoolList()
    }

    // Returns an empty list; the listeners are attached directly here instead of through the base
    // click dispatch.
    override fun setViewListener() = listOf<View>().apply {
        tvSelectSchool_location.setOnClickListener(OnSingleClickListener({
            // RxPermissions emits true for request only when every requested permission is
            // granted, so both coarse and fine location must be allowed.
            RxPermissions(this@SelectSchoolActivity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { granted ->
                        if (granted) {//用户已授予权限
                            startLocation()
                        } else {//用户拒绝权限
                            AppToast.toast(resToString(R.string.setting_address_permission))
                            logger.v("权限未设置")
                        }
                    }
        }))

        mAdapter.setOnItemClickListener { adapter, _, position ->
            if (position < adapter.data.size) {
                // The tapped SchoolListBean travels as the event payload under "select_school".
                EventBean("select_school", adapter.data[position]).sendEvent()
                finish()
            }
        }
    }

    override fun onEventBus(data: EventBean) {
        // Other messages are ignored; loading is dismissed whether or not the location succeeded.
        if (data.msg == "location_finish") {
            dismissLoading()
            // isFirst is false, so an address that is still blank shows location_fail and no list
            // is requested.
            if (setAddress(false))
                getSchoolList()
        }
    }

    // isFirst only chooses which text a blank address shows; the result is true exactly when the
    // stored address is not blank.
    private fun setAddress(isFirst: Boolean): Boolean {
        return LocationManager.getAddress().let {
            if (it.isBlank()) {
                if (isFirst)
                    tvSelectSchool_address.text = resToString(R.string.location_ing)
                else
                    tvSelectSchool_address.text = resToString(R.string.location_fail)
                false
            } else {
                tvSelectSchool_address.text = it
                true
            }
        }
    }

    private fun startLocation() {
        showLoading()
        EventBean("location_start").sendEvent()
    }

    private fun getSchoolList() {
        val lat = LocationManager.getLat()
        val lnt = LocationManager.getLnt()
        // Both coordinates are sent as strings, with lnt used as longitude and lat as latitude.
        requestDataApi("getSchoolList", arrayOf(
            "longitude" to lnt.toString(),
            "latitude" to lat.toString()
        ), response = { response: SchoolListResponse? ->
            mAdapter.setNewInstance(response?.list as MutableList<SchoolListBean>?)
        })
    }
}
