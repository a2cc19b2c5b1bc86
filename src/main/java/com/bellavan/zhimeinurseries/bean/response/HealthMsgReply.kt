package com.bellavan.zhimeinurseries.bean.response

/**
 * <p>Title:保健知识回复bean </p>
 */
data class HealthMsgReply(val content: String? = "",val create_time:String? = "",val head_img:String? = "",val nickname:String? = "")
