package com.bellavan.zhimeinurseries.bean.response

/**
 * <p>Title:首页请求 </p>
 */

data class HomeResponse(
        val banner: List<BannerBean>?,
        val answer_id: String,
        val capability_evaluating_result: Int,
        val user_info: UserSimpleBean?,
        val daily_list: List<DailyBean>?,
        val parent_course_list: List<HomeCourseBean>?,
        val child_course_list: List<HomeCourseBean>?,
        val school_activity: List<SchoolActivityBean>?

)
