package com.bellavan.zhimeinurseries.bean.response

/**
 * <p>Title:首页课程列表bean </p>
 */
data class HomeCourseBean(
        val course_id: Int,
        val title: String,
        val logo: String,
        val desc: String,
        val difficulty_star: Int,
        val apply_class_num: Int,
        val type: Int,
        val learn_num: Int
)
