/*
 * One age entry: a numeric age_id paired with its title.
 */
package com.bellavan.zhimeinurseries.bean.response

data class ExamAge(
    val age_id: Int,
    val title: String
)
