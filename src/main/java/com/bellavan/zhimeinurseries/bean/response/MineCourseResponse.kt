/*
 * Same paging fields as MineCourseListResponse, except data may be null.
 */
package com.bellavan.zhimeinurseries.bean.response

data class MineCourseResponse(
    val current_page: Int,
    val data: List<MineCourseBean>?,
    val is_page: Int,
    val last_page: Int,
    val per_page: Int,
    val total: Int
)
