/*
 * One scored entry: title, level, integer score, percent as text, and separate counts for levels
 * a, b and c.
 */
package com.bellavan.zhimeinurseries.bean.response

data class RadarMapBean (val a_level_num:Int,
                    val b_level_num:Int,
                    val c_level_num:Int,
                    val level:Int,
                    val percent:String,
                    val score:Int,
                    val title:String
        )
