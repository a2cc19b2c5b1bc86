/*
 * Holds one goods entry of a list, with its price kept as a String.
 */
package com.bellavan.zhimeinurseries.bean.response

data class GoodsListBean(
    val cate_name: String,
    val entity_desc: String,
    val entity_id: Int,
    val entity_logo: String,
    val entity_price: String,
    val entity_title: String,
    val entity_type: Int,
    val num: Int
)
