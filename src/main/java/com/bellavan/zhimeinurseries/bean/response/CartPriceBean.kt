/*
 * Cart summary: the item count as an Int and the total price as a String.
 */
package com.bellavan.zhimeinurseries.bean.response

data class CartPriceBean(
    val total_num: Int,
    val total_price: String
)
