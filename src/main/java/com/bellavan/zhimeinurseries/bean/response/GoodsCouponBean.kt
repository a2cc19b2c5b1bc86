package com.bellavan.zhimeinurseries.bean.response

/**
 * A coupon: money off once the total reaches limit_money. Times are "yyyy-MM-dd ..." text;
 * is_receive and is_use are 0/1 and change locally when the coupon is received or picked.
 */
data class GoodsCouponBean(
    val coupon_id: Int = 0,
    val title: String = "",
    val money: String = "",
    val limit_money: String = "",
    val start_time: String = "",
    val end_time: String = "",
    var is_receive: Int = 0,
    var is_use: Int = 0
)
