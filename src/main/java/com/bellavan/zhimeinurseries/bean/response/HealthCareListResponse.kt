package com.bellavan.zhimeinurseries.bean.response

/**
 * <p>Title:保健知识列表 </p>
 */
data class HealthCareListResponse(val list:ArrayList<HealthMsgBean>?)
