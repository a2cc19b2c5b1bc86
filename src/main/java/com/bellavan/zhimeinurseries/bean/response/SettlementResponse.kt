/*
 * Holds a checkout summary of the items being bought, the available coupons, fees and totals; the
 * order and price totals are strings.
 */
package com.bellavan.zhimeinurseries.bean.response

data class SettlementResponse(
    val address: Any,//地址
    val cartList: List<ShoppingCartBean>,//购买的商品
    val coupon_id: String,
    val coupon_list: List<GoodsCouponBean>,//优惠券
    val coupon_money: Int,//优惠券金额
    val express_fee: Int,
    val order_amount: String,//订单总额
    val total_num: Int,//商品数量
    val total_price: String//合计
)
