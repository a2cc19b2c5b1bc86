/*
 * Holds one evaluation result as parsed data: score, grade texts, radar map entries, and course
 * and video recommendations.
 */
package com.bellavan.zhimeinurseries.bean.response

/**
 * Courses and videos share CourseRecommendBean, while their id lists stay plain strings.
 */
data class EvaResultResponse(
    val analyse_desc: String,
    val analyse_video: String,
    val course_recommend: List<CourseRecommendBean>,
    val finish_time: Int,
    val grade_desc: String,
    val grade_name: String,
    val max_num: Int,
    val min_num: Int,
    val question_success_num: Int,
    val radar_map: List<RadarMapBean>,
    val recommend_ids: String,
    val recommend_video_ids: String,
    val score: Int,
    val video_recommend: List<CourseRecommendBean>
)
