/*
 * Pairs an exam's header info with its ordered question list.
 */
package com.bellavan.zhimeinurseries.bean.response

data class EvaluationQuestionResponse(
    val exam_info: EvaluationExamInfo,
    val question_list: ArrayList<EvaluationQuestionInfo>
)
