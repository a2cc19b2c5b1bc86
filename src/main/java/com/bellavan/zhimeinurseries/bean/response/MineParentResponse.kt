/*
 * Read-only parent profile record; sex is an integer code, every other field a string.
 */
package com.bellavan.zhimeinurseries.bean.response

data class MineParentResponse(
    val address: String,
    val birth: String,
    val head_img: String,
    val nickname: String,
    val parent_name: String,
    val parent_relation: String,
    val school_id: String,
    val sex: Int,
    val telephone: String
)
