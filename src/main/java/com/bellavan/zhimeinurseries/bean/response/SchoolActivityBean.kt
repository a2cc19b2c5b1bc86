/*
 * One activity record: id, title, logo, creation time as text, applicant count, description and an
 * integer status.
 */
package com.bellavan.zhimeinurseries.bean.response

data class SchoolActivityBean (val activity_id:Int,
                      val title:String,
                      val logo:String,
                      val create_time:String,
                      val apply_num:Int,
                      val desc:String,
                      val status:Int

        )
