package com.bellavan.zhimeinurseries.bean.response

/**
 *描述：单品sku集合类
 */
data class GoodsSkuBean(
    val key: String,
    val key_name: String,
    val price: String,
    val sku_logo: String,
    val stores: String,
){

    // stock as a number, 0 when blank
    val storeCount: Int
        get() = if (stores.isBlank() ) 0 else stores.toInt()

}
