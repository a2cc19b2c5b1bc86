package com.bellavan.zhimeinurseries.bean

/**
 * The course shown on the sign-up page. price is text (a free course is "0.00").
 */
data class CourseSignUpBean(
    val course_id: String = "",
    val logo: String = "",
    val title: String = "",
    val desc: String = "",
    val price: String = ""
)
