package com.bellavan.datepicker

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates as "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with time, in the device's time zone.
 */
object DateFormatUtils {
    private const val DATE_PATTERN = "yyyy-MM-dd"
    private const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm"

    /**
     * Returns the timestamp in ms, or -1 when [dateStr] does not match the pattern.
     */
    fun str2Long(dateStr: String, withTime: Boolean): Long {
        return try {
            format(withTime).parse(dateStr)?.time ?: -1
        } catch (e: ParseException) {
            -1
        }
    }

    fun long2Str(timestamp: Long, withTime: Boolean): String {
        return format(withTime).format(Date(timestamp))
    }

    private fun format(withTime: Boolean) =
        SimpleDateFormat(if (withTime) DATE_TIME_PATTERN else DATE_PATTERN, Locale.CHINA)
}
