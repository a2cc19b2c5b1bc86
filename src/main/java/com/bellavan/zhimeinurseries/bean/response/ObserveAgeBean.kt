package com.bellavan.zhimeinurseries.bean.response

// 年龄列表出参
data class ObserveAgeBean(
        val age_id: Int,
        val is_selected: Int,
        val title: String
)
