/*
 * Immutable response data pairing a nickname with a head_img string.
 */
package com.bellavan.zhimeinurseries.bean.response

data class UserSimpleBean(
    val nickname: String,
    val head_img: String
)
