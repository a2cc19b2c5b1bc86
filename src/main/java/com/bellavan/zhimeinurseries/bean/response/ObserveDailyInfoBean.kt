/*
 * Holds one daily observation entry: teacher, description, content, update time, picture and video
 * lists, and age_id.
 */
package com.bellavan.zhimeinurseries.bean.response

/**
 * Only describe may be null; every other field must be present.
 */
data class ObserveDailyInfoBean(
    val teacher_name: String,
    val teacher_logo: String,
    val describe: String?,//图文内容 /音频
    val content: String,
    val update_time: String,
    val pic_list: List<LogoBean>,
    val video_list: List<LogoBean>,
    val age_id: Int
)
