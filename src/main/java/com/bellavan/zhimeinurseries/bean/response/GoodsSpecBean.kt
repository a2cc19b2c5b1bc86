package com.bellavan.zhimeinurseries.bean.response

/**
 *描述：单品规格集合类
 */
data class GoodsSpecBean(
    val item_list: List<GoodsSpecItemBean>?,
    val name: String,
    val spec_id: Int
)
