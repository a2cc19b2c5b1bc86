/*
 * Response data grouping category, age and plan lists; observe_plan may be null and daily_info is
 * untyped.
 */
package com.bellavan.zhimeinurseries.bean.response

data class WatchReportResponse(
    val cate_list: List<ObserveCateBean>,
    val daily_info: Any,
    val observe_age: List<ObserveAgeBean>,
    val observe_plan: List<ObservePlanBean>?
)
