/*
 * Wraps a list of OrderBean entries together with an integer is_page flag and a total count.
 */
package com.bellavan.zhimeinurseries.bean.response

data class OrderListResponse(
    val `data`: List<OrderBean>,
    val is_page: Int,
    val total: Int
)
