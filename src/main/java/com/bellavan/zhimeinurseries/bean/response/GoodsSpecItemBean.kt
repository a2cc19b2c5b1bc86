package com.bellavan.zhimeinurseries.bean.response

/**
 *描述：单品规格内容
 */
data class GoodsSpecItemBean(
    val item: String,
    val item_id: Int,
     var isSelect:Boolean = false
)
