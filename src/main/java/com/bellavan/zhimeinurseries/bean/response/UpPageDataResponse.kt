/*
 * Page payload of health messages, school activities, user info and observe_num.
 */
package com.bellavan.zhimeinurseries.bean.response

data class UpPageDataResponse(
    val health_msg: List<HealthMsgBean>?,
    val observe_num: String,
    val school_activity: List<SchoolActivityBean>?,
    val user_info: UpPageUserBean?
)
