/*
 * Immutable response data for a user: nickname, birth, sex, class, school and teacher fields.
 */
package com.bellavan.zhimeinurseries.bean.response

data class UpPageUserBean(
    val birth: String,
    val add_class_time :String,
    val class_name :String,
    val head_img :String,
    val nickname :String,
    val school_id :String,
    val school_name: String,
    val sex :Int,
    val teacher_name :String
)
