/*
 * Checks that DailyLogActivity loads the chosen day's log in its WebView with the login token, and
 * that it updates its day and month labels. url builds the expected address. tapLastCell sends a
 * down and an up touch at the middle of the bottom-right cell, taking the calendar as a 40 dp week
 * bar over six rows of seven days.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.haibin.calendarview.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class DailyLogActivityTest {

    private fun url(token: String, day: LocalDate) =
        "https://app.example/h5/html/parents/everyDaily.html?page_top_shift=0&token=$token&today_date=$day"

    /** Taps the calendar's last cell (bottom right), a day of the next month. */
    private fun CalendarView.tapLastCell() {
        val weekBar = 40 * resources.displayMetrics.density
        // 6.5/7 of the width is the middle of the seventh column.
        val x = width * 6.5f / 7
        // The week bar plus 5.5/6 of the rest gives the middle of the sixth row: with a 640-px
        // calendar and an 80-px bar, 80 + 560 × 5.5 / 6 ≈ 593.
        val y = weekBar + (height - weekBar) * 5.5f / 6
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
        }
    }

    @Test
    fun aCalendarDayLoadsThatDaysLogWithTheToken() {
        TestBackend.reset()
        val token = TestBackend.logIn()
        val page = Robolectric.buildActivity(DailyLogActivity::class.java).setup().get()
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        val dayText = page.findViewById<TextView>(R.id.tvDailyLog_day)
        waitFor { dayText.text == "今天" }
        assertEquals(url(token, LocalDate.now()), web.lastLoadedUrl)
        // The first selection lays the page over the calendar, 90 dp above its bottom.
        val calendar = page.findViewById<CalendarView>(R.id.calendarView)
        val second = page.findViewById<android.view.View>(R.id.viewSecond).layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        // Converts 90 dp to pixels, rounding by adding 0.5 before truncating.
        assertEquals(calendar.height - (90 * page.resources.displayMetrics.density + 0.5f).toInt(), second.topMargin)

        calendar.tapLastCell()
        val picked = calendar.selectedCalendar.let { LocalDate.of(it.year, it.month, it.day) }
        // The last cell holds a day of next month.
        assertEquals(YearMonth.now().plusMonths(1), YearMonth.from(picked))
        assertEquals(url(token, picked), web.lastLoadedUrl)
        // The day label shows the day number followed by 号.
        assertEquals("${picked.dayOfMonth}号", dayText.text.toString())
        assertEquals("${picked.year}.${picked.monthValue}月", page.findViewById<TextView>(R.id.tvDailyLog_yearMonth).text.toString())
    }
}
