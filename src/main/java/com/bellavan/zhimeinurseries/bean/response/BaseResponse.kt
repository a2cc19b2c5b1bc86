/*
 * An IResponse with only status and msg, and no payload.
 */
package com.bellavan.zhimeinurseries.bean.response

data class BaseResponse(
    override val status: Int,
    override val msg: String
): IResponse
