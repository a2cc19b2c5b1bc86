/*
 * Hosts four tab fragments in one container, showing the current one and hiding the rest, and gets
 * the device location through the AMap client. begin() requests permissions, registers for events,
 * adds or reveals the tabs, and configures the location client. Location runs only when a
 * LOCATION_START event arrives. A non-null result is saved through LocationManager, and
 * LOCATION_FINISH is sent either way. Photo picker results go to the tab fragment tagged "2".
 */
package com.bellavan.zhimeinurseries.page

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bellavan.zhimeinurseries.MyApp
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.custom_view.MainTabView
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.home.HomeFragment
import com.bellavan.zhimeinurseries.page.tab.mine.MineFragment
import com.bellavan.zhimeinurseries.page.tab.shop.ShopFragment
import com.bellavan.zhimeinurseries.page.tab.up.UpFragment
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.mmkv.LocationManager
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.bellavan.zhimeinurseries.utils.toJSON
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse

class MainActivity : BaseNetworkActivity(), AMapLocationListener {

    /**
     * Set in startLocation and cleared on every location callback. While it is true, further
     * LOCATION_START events do nothing.
     */
    private var isLocating = false
    override val title: String = ""

    override val layoutId: Int = R.layout.activity_main

    override fun setViewListener(): List<View> {

        // Tab clicks call switchTab with isInit left false, so they only show or hide fragments
        // that already exist.
        findViewById<MainTabView>(R.id.mainTab).setOnTabChangedListener { tabPosition ->
            switchTab(position = tabPosition)
        }
        return emptyList()
    }

    override fun begin() {
        // 检查权限
        checkPermission()
        // 注册EventBus事件
        registerEvent()
        // 切换fragment: a recreated activity shows home among the tab fragments the manager restored
        switchTab(supportFragmentManager.findFragmentByTag("0") == null, 0)
        // 初始化高德地图
        initAMap()
    }

    @SuppressLint("CheckResult")
    private fun checkPermission() {
        RxPermissions(this)
            .request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe {
                // The emitted value is true only when all four permissions were granted. Nothing
                // here acts on it, so a denial blocks nothing.
                getLogger().w("token : $it")
            }
    }

    override fun onEventBus(data: EventBean) {
        when (data.msg) {
            EventBean.LOCATION_START -> {
                startLocation()
            }
            // Both events select tab 1 through the tab view. Any other message is ignored.
            EventBean.SWITCH_TAB_SHOP, EventBean.PAY_FINISH -> {
                findViewById<MainTabView>(R.id.mainTab).clickTab(1)
            }
            else -> {
            }
        }
    }

    /**
     * Tags "0" to "3" match the tab positions. For example, position 1 shows the fragment tagged
     * "1" (ShopFragment) and hides every other fragment in the manager, including untagged ones.
     */
    private fun switchTab(isInit: Boolean = false, position: Int) {
        supportFragmentManager.beginTransaction().apply {
            if (isInit) {
                val homeFragment = HomeFragment()
                val shopFragment = ShopFragment()
                val upFragment = UpFragment()
                val mineFragment = MineFragment()
                // commitAllowingStateLoss lets the transaction run even after state is saved, at
                // the risk of being lost if the activity is restored.
                add(R.id.frameMain, mineFragment, "3")
                    .add(R.id.frameMain, upFragment, "2")
                    .add(R.id.frameMain, shopFragment, "1")
                    .add(R.id.frameMain, homeFragment, "0")
                    .hide(mineFragment)
                    .hide(upFragment)
                    .hide(shopFragment)
                    .show(homeFragment)
                    .commitAllowingStateLoss()
            } else {
                supportFragmentManager.fragments.forEach {
                    if (it.tag == position.toString()) {
                        show(it)
                    } else {
                        hide(it)
                    }
                }
                commitAllowingStateLoss()
            }
        }
    }

    /**
     * Created on first use in initAMap with the application instance as context, so the client
     * does not hold this activity as its context.
     */
    private val mLocation by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        AMapLocationClient(MyApp.instance)
    }

    private fun initAMap() {
        mLocation.setLocationListener(this)
        // isOnceLocationLatest asks for one fix per startLocation. That single callback is what
        // clears isLocating.
        val mLocationOption = AMapLocationClientOption().apply {
            // 设置定位场景，目前支持三种场景（签到、出行、运动，默认无场景）
            locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
            // 设置是否单次定位
            isOnceLocationLatest = true
            // 设置是否开启定位缓存机制
            isLocationCacheEnable = false
            isMockEnable = false
        }
        mLocation.setLocationOption(mLocationOption)
    }

    private fun startLocation() {
        getLogger().i("startLocation : $isLocating")
        if (isLocating) return
        isLocating = true
        mLocation.startLocation()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        // Cleared before the null check, so a null result still allows the next request.
        isLocating = false
        getLogger().v("onLocationChanged: ${location.toJSON()}")
        if (location != null) {
            val latitude = location.latitude
            val longitude = location.longitude
            val cityName = location.city
            val addressDetail = location.address
            LocationManager.saveBaseLocation(latitude, longitude, cityName, addressDetail)
        }

        // Sent with true even when location was null, so listeners know the attempt ended, not
        // that it succeeded.
        sendEvent(EventBean(EventBean.LOCATION_FINISH, true))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the location client and lets go of its listener, this activity.
        mLocation.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getLogger().d("onActivityResult : requestCode = $requestCode | resultCode = $resultCode")

        // Only the first picked image is used. Its uri and path are read at the same index.
        if (requestCode == C.Code.REQUEST_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            val uris = Matisse.obtainResult(data)
            val picPaths = Matisse.obtainPathResult(data)
            // The `is UpFragment` check also skips the case where no fragment is tagged "2".
            if (uris.isNotEmpty()) {
                val fragment = supportFragmentManager.findFragmentByTag("2")
                if (fragment is UpFragment) {
                    fragment.onHealthReportPicSelected(uris[0], picPaths[0])
                }
            }
        }
    }

}
