/*
 * Keeps the last known coordinates, city and address in the MMKV store "shared_zm_user", with no
 * state of its own. Getters return 0.0 or an empty string when a key is missing or no instance is
 * available.
 */
package com.bellavan.zhimeinurseries.utils.mmkv

import com.tencent.mmkv.MMKV

object LocationManager : IMMKV {

    const val LNT = "latitude"
    const val LAT = "longitude"
    const val CITY = "location_city"
    const val ADDRESS = "location_address"

    /**
     * Looks up the store by ID on every call. UserManager uses the same ID, so UserManager.clear
     * also erases these values.
     */
    override fun getInstance(): MMKV? = MMKV.mmkvWithID("shared_zm_user")


    /**
     * 保存基本地址信息
     */
    fun saveBaseLocation(lat: Double, lnt: Double, city: String, address: String) {
        // Each value is written under the same constant that its getter reads, so a saved pair
        // reads back unchanged.
        getInstance()?.encode(LAT, lat)
        getInstance()?.encode(LNT, lnt)
        getInstance()?.encode(CITY, city)
        getInstance()?.encode(ADDRESS, address)
    }

    /**
     * 获取纬度
     */
    fun getLat() = getInstance()?.decodeDouble(LAT, 0.0) ?: 0.0

    /**
     * 获取经度
     */
    fun getLnt() = getInstance()?.decodeDouble(LNT, 0.0) ?: 0.0

    /**
     * 获取城市
     */
    fun getCity() = getInstance()?.decodeString(CITY, "") ?: ""

    /**
     * 获取详细地址信息
     */
    fun getAddress() = getInstance()?.decodeString(ADDRESS, "") ?: ""

}
