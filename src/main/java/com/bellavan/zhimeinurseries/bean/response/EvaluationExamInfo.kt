package com.bellavan.zhimeinurseries.bean.response

/**
 * 评测问卷
 */
data class EvaluationExamInfo(
    val create_time: String,
    val exam_id: String,
    val exam_time: Int,
    val id: String,
    val sort: String,
    val title: String,
    val update_time: String
)
