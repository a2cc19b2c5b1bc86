/*
 * Holds one activity's detail fields, where only article_banner is nullable.
 */
package com.bellavan.zhimeinurseries.bean.response

data class ActivityDetailBean(
    val activity_id: Int,
    val apply_num: Int,
    val article_banner: String?,
    val article_content: String,
    val article_pic: List<String>,
    val article_title: String,
    val sub_title: String,
    val title: String
)
