package com.bellavan.zhimeinurseries.bean.response

/**
 * A course recommended by an evaluation result. status 0 means it can still be joined; it is set
 * to 1 after joining.
 */
data class CourseRecommendBean(
    val course_id: Int = 0,
    val title: String = "",
    val logo: String = "",
    val desc: String = "",
    val learn_num: Int = 0,
    var status: Int = 0
)
