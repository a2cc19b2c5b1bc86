package com.bellavan.zhimeinurseries.bean.response

/**
 * Reply of the calls run through RetrofitUtils.execute: success is code == Code.SUCCESS.code.
 */
open class Response<T>(
    val code: Int = 0,
    val msg: String = "",
    val data: T? = null
)
