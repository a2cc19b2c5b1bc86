/*
 * One school entry with name, id, address, hours and phone; latitude and longitude are strings
 * while distance is a Double, so convert them before calculating.
 */
package com.bellavan.zhimeinurseries.bean.response

data class SchoolListBean (val address:String,
                      val business_time:String,
                      val distance:Double,
                      val latitude:String,
                      val longitude:String,
                      val school_id:String,
                      val school_name:String,
                      val telephone:String
                      )
