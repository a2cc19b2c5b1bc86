/*
 * A typed data payload next to the IResponse status and msg.
 */
package com.bellavan.zhimeinurseries.bean.response

data class BaseDataResponse<T>(
    val data: T,
    override val status: Int,
    override val msg: String
): IResponse
