package com.bellavan.zhimeinurseries.bean.response

/**
 * 作用：观察相关类型
 */
data class ObserveCateBean(
    val background: String,
    val cate_id: Int,
    val color: String,
    val en_title: String,
    val logo: String,
    val observe_list: List<ObserveCateItemBean>,
    val phone_logo: String,
    val title: String,
    var selected: Boolean = false
)
