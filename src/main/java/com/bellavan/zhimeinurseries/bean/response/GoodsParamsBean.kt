/*
 * Holds one name and value pair of a goods parameter, both as text.
 */
package com.bellavan.zhimeinurseries.bean.response

data class GoodsParamsBean(
    val param_name: String,
    val param_value: String
)
