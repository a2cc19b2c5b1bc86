package com.bellavan.zhimeinurseries.bean.response

/**
 * 作用：订单列表
 */
data class OrderBean(

    val entity_type: Int,
    val order_info_list: List<OrderGoodsBean>,
    val order_no: String,
    val order_status: Int,
    val total_amount: String,
    val user_id: Int
)
