package com.bellavan.zhimeinurseries.bean.response

/**
 * One entry of the home page's daily list.
 */
data class DailyBean(
    val title: String = "",
    val daily_detail: String = "",
    val daily_detail_logo: String = ""
)
