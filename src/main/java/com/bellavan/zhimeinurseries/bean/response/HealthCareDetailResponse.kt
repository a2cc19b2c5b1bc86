package com.bellavan.zhimeinurseries.bean.response

/**
 * <p>Title:保健知识详情请求 </p>
 */
data class HealthCareDetailResponse(val health_msg:HealthMsgBean, val health_msg_reply: HealthMsgReply)
