package com.bellavan.zhimeinurseries.bean.response

/**
 * <p>Title:保健知识bean </p>
 */
data class HealthMsgBean(val content:String,
                         val create_time:String,
                         val health_msg_id:Int,
                         val logo:String,
                         val cate_id:Int,
                         val status:Int,
                         val title:String)
