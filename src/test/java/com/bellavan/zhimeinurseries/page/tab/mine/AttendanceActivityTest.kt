/*
 * Checks that the attendance page marks each day of a month in its type's colour and counts the
 * month's days by type in a pie chart, and that tapping a day of the next month loads that month.
 * Records are seeded for the logged-in number and one for another number, which must not be
 * counted. centre() maps a grid cell to its pixel centre below a 40 dp header; colourOf draws the
 * whole calendar into a bitmap and samples beside that centre, and tapCell sends a tap there.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.github.mikephil.charting.charts.PieChart
import com.haibin.calendarview.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.Attendance
import java.time.LocalDate

/**
 * Native graphics mode makes calendar.draw produce real pixels, which colourOf reads.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttendanceActivityTest {
    private val server = TestBackend.server
    private lateinit var page: AttendanceActivity
    private val calendar get() = page.findViewById<CalendarView>(R.id.calendarView)

    @Before
    fun reset() = TestBackend.reset()

    /**
     * Null until the chart has data; otherwise each slice's value as an int, in data-set order.
     */
    private fun counts() = page.findViewById<PieChart>(R.id.chartAttendance).data?.dataSet?.entries?.map { it.value.toInt() }

    /** Grid cell (0..41) of [day] in the month whose first day is [first]. */
    private fun cell(first: LocalDate, day: LocalDate) = first.dayOfWeek.value % 7 + day.dayOfMonth - 1

    /**
     * With density 1 and a 700 × 640 px calendar, cell 41 gives x = 6.5 × 100 = 650 and y = 40 +
     * 5.5 × 100 = 590.
     */
    private fun centre(cell: Int): Pair<Float, Float> {
        val bar = 40 * page.resources.displayMetrics.density
        return (cell % 7 + 0.5f) * calendar.width / 7f to bar + (cell / 7 + 0.5f) * (calendar.height - bar) / 6f
    }

    /** The colour drawn in [cell], beside its number. */
    private fun colourOf(cell: Int): Int {
        val bitmap = Bitmap.createBitmap(calendar.width, calendar.height, Bitmap.Config.ARGB_8888)
        calendar.draw(Canvas(bitmap))
        val (x, y) = centre(cell)
        // Sampled 30% of a column right of the centre, where the day's colour mark is drawn rather
        // than its number.
        return bitmap.getPixel((x + calendar.width / 7f * 0.3f).toInt(), y.toInt())
    }

    private fun tapCell(cell: Int) {
        val (x, y) = centre(cell)
        val now = SystemClock.uptimeMillis()
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun theMonthIsMarkedAndCountedByTypeAndAnotherDateLoadsItsMonth() {
        TestBackend.logIn()
        val first = LocalDate.now().withDayOfMonth(1)
        val next = first.plusMonths(1)
        // This month has types 1, 1, 2, 4 and the next month 3, 3, 1, so the counts per type 1 to
        // 4 are [2, 1, 0, 1] and then [1, 0, 2, 0].
        listOf(first to 1, first.plusDays(1) to 1, first.plusDays(2) to 2, first.plusDays(3) to 4, next to 3, next.plusDays(1) to 3, next.plusDays(4) to 1)
            .forEach { (day, type) -> server.state.mine.attendance.add(Attendance("13800000000", day.toString(), type)) }
        // If this other number's record were counted, type 2 would read 2 instead of 1.
        server.state.mine.attendance.add(Attendance("13900000000", first.toString(), 2))
        page = Robolectric.buildActivity(AttendanceActivity::class.java).setup().get()

        waitFor { counts() == listOf(2, 1, 0, 1) }
        assertEquals("${first.year}.${first.monthValue}", page.findViewById<TextView>(R.id.tvAttendance_date).text.toString())
        assertEquals(page.getColor(R.color.org), colourOf(cell(first, first)))
        assertEquals(page.getColor(R.color.blue), colourOf(cell(first, first.plusDays(2))))
        assertEquals(page.getColor(R.color.green), colourOf(cell(first, first.plusDays(3))))

        // The last day of this month sits at cell 6 + 30 = 36 at most, so cell 41 is always a day
        // of the next month.
        tapCell(41)
        waitFor { counts() == listOf(1, 0, 2, 0) }
        // After the switch the label is expected with the month padded to two digits.
        assertEquals("%d.%02d".format(next.year, next.monthValue), page.findViewById<TextView>(R.id.tvAttendance_date).text.toString())
        assertEquals(page.getColor(R.color.yellow), colourOf(cell(next, next)))
        assertEquals(page.getColor(R.color.org), colourOf(cell(next, next.plusDays(4))))
    }
}
