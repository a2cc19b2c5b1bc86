/*
 * Bundles the age options and exam areas of one response.
 */
package com.bellavan.zhimeinurseries.bean.response

data class EvaluationSelectorResponse(
    val exam_age: List<ExamAge>,
    val exam_areas: ArrayList<ExamArea>
)
