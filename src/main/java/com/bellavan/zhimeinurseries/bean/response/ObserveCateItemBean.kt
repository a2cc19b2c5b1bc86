package com.bellavan.zhimeinurseries.bean.response

/**
 * 作用：观察项目列表
 */
data class ObserveCateItemBean(val cate_id: Int, val observe_id: Int, val status: Int, val title: String)
