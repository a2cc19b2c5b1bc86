/*
 * Formats the current time, or a given time in milliseconds, with SimpleDateFormat patterns, and
 * parses date strings back to milliseconds. Each call makes a new formatter. getHour feeds both
 * isMorning and getDayStage.
 */
package com.bellavan.zhimeinurseries.utils

import java.text.SimpleDateFormat
import java.util.Locale

object DateTimeUtils {
    private const val SIMPLE_FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss"
    private const val SIMPLE_FORMAT_DATE = "yyyy-MM-dd"
    private const val HH_FORMAT = "HH"
    val HOME_FORMAT = "MM月dd日"

    fun normalNowDateTime(): String {
        return format(SIMPLE_FORMAT_DATE_TIME, System.currentTimeMillis())
    }

    fun normalNowDate(): String {
        return format(SIMPLE_FORMAT_DATE, System.currentTimeMillis())
    }

    fun isMorning(): Boolean {
        return getHour().toInt() < 12
    }

    fun getDayStage(): String {
        val hour = getHour().toInt()
        return when {
            // Hours 0 to 10 give the first label and 14 to 23 the second. Hours 11, 12 and 13 fall
            // to the else branch.
            hour < 11 -> {
                "上午"
            }
            hour > 13 -> {
                "下午"
            }
            else -> {
                "中午"
            }
        }
    }

    fun getHour(): String {
        return format(HH_FORMAT, System.currentTimeMillis())
    }

    fun getChineseWeek(): String {
        // Pattern E with Locale.CHINA gives the weekday name in Chinese.
        return SimpleDateFormat("E", Locale.CHINA).format(System.currentTimeMillis())
    }

    fun formatNow(format: String): String {
        return SimpleDateFormat(format).format(System.currentTimeMillis())
    }

    fun format(format: String, time: Long): String {
        return SimpleDateFormat(format).format(time)
    }

    fun dateToLong(
        formatStr: String = SIMPLE_FORMAT_DATE, date: String
    ): Long {
        // parse throws ParseException when the start of date doesn't fit formatStr. The !! only
        // unwraps the nullable platform type.
        return SimpleDateFormat(formatStr, Locale.CHINA).parse(date)!!.time
    }

    /**
     * The end of an end time such as a coupon's: its second, or the end of its day when only a date
     * is given.
     */
    fun endTimeToLong(endTime: String): Long =
        dateToLong(SIMPLE_FORMAT_DATE_TIME, if (endTime.contains(" ")) endTime else "$endTime 23:59:59")

}
