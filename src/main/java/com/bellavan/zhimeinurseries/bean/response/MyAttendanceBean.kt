/*
 * Pairs an attendance sign time string with an integer type code.
 */
package com.bellavan.zhimeinurseries.bean.response

data class MyAttendanceBean(
        val sign_time: String,
        val type: Int
)
