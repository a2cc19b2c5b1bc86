/*
 * Lets each storage object supply the MMKV instance its reads and writes use.
 */
package com.bellavan.zhimeinurseries.utils.mmkv

import com.tencent.mmkv.MMKV

/**
 * MMKV Base
 */
interface IMMKV {
    fun getInstance(): MMKV?
}
