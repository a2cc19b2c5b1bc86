/*
 * Wraps one nullable ActivityDetailBean in a field named list.
 */
package com.bellavan.zhimeinurseries.bean.response

data class ActivityDetailResponse(
    val list: ActivityDetailBean?
)
