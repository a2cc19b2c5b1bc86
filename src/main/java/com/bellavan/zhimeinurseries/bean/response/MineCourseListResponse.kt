/*
 * Holds one page of course entries together with its paging counters.
 */
package com.bellavan.zhimeinurseries.bean.response

data class MineCourseListResponse(
    val current_page: Int,
    val data: List<MineCourseBean>,
    val is_page: Int,
    val last_page: Int,
    val per_page: Int,
    val total: Int
)
