/*
 * Holds one page of GoodsListBean entries with its paging counters.
 */
package com.bellavan.zhimeinurseries.bean.response

data class GoodsListResponse(
    val current_page: Int,
    val data: List<GoodsListBean>,
    val last_page: Int,
    val per_page: Int,
    val total: Int
)
