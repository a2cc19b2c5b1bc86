/*
 * Holds the full detail of one order as an immutable data class: the delivery address and contact,
 * money figures kept as strings, integer status codes with a status text, and the ordered goods as
 * a list of OrderGoodsBean.
 */
package com.bellavan.zhimeinurseries.bean.response

data class OrderDetailResponse(
    val address: String,
    val city: String,
    val consignee: String,
    val coupon_money: String,
    val days_to_arrive: Int,
    val district: String,
    val entity_type: Int,
    val express_fee: String,
    val order_info_list: List<OrderGoodsBean>,
    val order_no: String,
    val order_status: Int,
    val order_status_text: String,
    val order_time: String,
    val pay_price: String,
    val pay_status: Int,
    val pay_time: String,
    val province: String,
    val shipping_time: String,
    val telephone: String,
    val total_amount: String,
    val total_price: String
)
