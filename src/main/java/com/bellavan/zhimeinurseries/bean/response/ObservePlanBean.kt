package com.bellavan.zhimeinurseries.bean.response

/**
 * 作用：观察计划
 */
data class ObservePlanBean(val logo: String, val name: String, val title: String, val color: String)
