package com.bellavan.datepicker

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context

import java.util.Calendar

/**
 * A date picker limited to [beginTimestamp]..[endTimestamp] (ms). The chosen date reaches
 * [callback] as the timestamp of its start of day, or of the chosen minute when precise time is
 * on. Anim and scroll loop are kept for the callers' sake; the system dialog has neither setting.
 */
class CustomDatePicker(
    private val context: Context,
    private val callback: Callback,
    private val beginTimestamp: Long,
    private val endTimestamp: Long
) {
    interface Callback {
        fun onTimeSelected(timestamp: Long)
    }

    private var canShowAnim = true
    private var canShowPreciseTime = false
    private var cancelable = true
    private var scrollLoop = true

    fun setCanShowAnim(canShowAnim: Boolean) {
        this.canShowAnim = canShowAnim
    }

    /**
     * With true a time picker follows the date picker.
     */
    fun setCanShowPreciseTime(canShowPreciseTime: Boolean) {
        this.canShowPreciseTime = canShowPreciseTime
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setScrollLoop(scrollLoop: Boolean) {
        this.scrollLoop = scrollLoop
    }

    /**
     * Opens at [dateStr] ("yyyy-MM-dd", or with " HH:mm" when precise time is on). A text that is
     * not a date opens at the end bound; a date outside the bounds opens at the nearest bound.
     */
    fun show(dateStr: String) {
        var time = DateFormatUtils.str2Long(dateStr, canShowPreciseTime)
        if (time == -1L) time = endTimestamp
        time = time.coerceIn(beginTimestamp, endTimestamp)
        val calendar = Calendar.getInstance().apply { timeInMillis = time }
        val dialog = DatePickerDialog(
            context,
            { _, year, month, day ->
                calendar.set(year, month, day)
                if (canShowPreciseTime) {
                    showTime(calendar)
                } else {
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    select(calendar)
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        dialog.datePicker.minDate = beginTimestamp
        dialog.datePicker.maxDate = endTimestamp
        dialog.setCancelable(cancelable)
        dialog.show()
    }

    private fun showTime(calendar: Calendar) {
        val dialog = TimePickerDialog(
            context,
            { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                select(calendar)
            },
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        )
        dialog.setCancelable(cancelable)
        dialog.show()
    }

    private fun select(calendar: Calendar) {
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        callback.onTimeSelected(calendar.timeInMillis.coerceIn(beginTimestamp, endTimestamp))
    }
}
