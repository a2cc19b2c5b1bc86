/*
 * Drives the observation report page under Robolectric, with the page's requests answered from
 * TestBackend's server state, which tests edit before calling open() to seed reports. Each test
 * resets the backend and logs in first, and opens pages through Pages so that @After destroys
 * them. open() waits until three category rows exist, so later assertions can read the adapters
 * and rows straight away. tapDay turns a date into a cell of the six-week calendar grid and sends
 * a touch down and up at that cell's centre.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.text
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.custom_view.dialog.LookImgDialog
import com.bellavan.zhimeinurseries.page.tab.home.adapter.WatchReportCateAdapter
import com.bellavan.zhimeinurseries.page.tab.home.adapter.WatchReportCateChildAdapter
import com.bellavan.zhimeinurseries.page.tab.mine.PlayVideoActivity
import com.bellavan.zhimeinurseries.page.tab.up.EvaReportActivity
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.resToString
import com.haibin.calendarview.CalendarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.HomeState.Report
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** The observation report (WatchReportActivity), all of a day's media (LookMoreImageActivity) and EvaReportActivity. */
@RunWith(RobolectricTestRunner::class)
class WatchReportTest {
    /**
     * Tests add, remove or edit reports in server.state before opening the page, and the page then
     * shows what was seeded.
     */
    private val server = TestBackend.server
    private lateinit var page: WatchReportActivity

    @Before
    fun reset() {
        TestBackend.reset()
        TestBackend.logIn()
    }

    @After
    fun close() = Pages.closeAll()

    private fun open() {
        page = Pages.open(WatchReportActivity::class.java)
        // Three category rows mean the first report has arrived, and every helper below reads
        // views that exist only after that.
        waitFor { list(R.id.recyclerWatchReport_cate).count() == 3 }
    }

    private fun list(id: Int) = page.findViewById<RecyclerView>(id)
    private fun calendar() = page.findViewById<CalendarView>(R.id.calendarViewWatchReport)
    /**
     * The selected flag of each category, in adapter order.
     */
    private fun selected() = (list(R.id.recyclerWatchReport_cate).adapter as WatchReportCateAdapter).data.map { it.selected }
    /**
     * The status of each item in the category shown now.
     */
    private fun states() = (list(R.id.recyclerWatchReport_cateItemList).adapter as WatchReportCateChildAdapter).data.map { it.status }
    /**
     * The daily log is read from the first row of its list.
     */
    private fun dailyLog() = list(R.id.recyclerWatchReport_dailyLog).text(0, R.id.tvItem_watch_daily_content)
    private fun media() = list(R.id.recyclerWatchReport_dailyLog).row<RecyclerView>(0, R.id.recyclerItem_watch_daily)
    /**
     * The safe cast gives null when the latest dialog is of another type or there is none, so the
     * check is false then rather than throwing.
     */
    private fun lookingAt() = (ShadowDialog.getLatestDialog() as? LookImgDialog)?.isShowing == true

    /** Taps [date]'s cell of the calendar (today's month in six weeks from Sunday). */
    private fun tapDay(date: LocalDate) {
        val first = LocalDate.now().withDayOfMonth(1)
        // Sunday-first column of the 1st (Monday 1 through Saturday 6, Sunday 7 % 7 = 0) plus the
        // days since the 1st; for a month starting on a Wednesday, the 10th is 3 + 9 = cell 12,
        // that is row 1, column 5.
        val cell = (first.dayOfWeek.value % 7 + ChronoUnit.DAYS.between(first, date)).toInt()
        // The week-day header takes the top 40 dp; the six rows share the height below it.
        val top = ScreenUtils.dip2px(40f)
        val x = (cell % 7 + 0.5f) * calendar().width / 7
        // With a 700 px wide calendar, cell 12 gives x = (5 + 0.5) × 100 = 550.
        val y = top + (cell / 7 + 0.5f) * (calendar().height - top) / 6
        // A down followed by an up at the same point counts as a tap on that day.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { calendar().dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }
    }

    @Test
    fun todaysReportShowsTheCategoriesTheDailyLogAndTheNextPlansAndATappedCategoryItsItems() {
        open()

        assertEquals(R.string.today.resToString(), page.text(R.id.tvWatchReport_day))
        assertEquals("${calendar().curYear}.${calendar().curMonth}月", page.text(R.id.tvWatchReport_yearMonth))
        // The page fits itself to the calendar once it reports its first day ("calendar_on_selected").
        assertTrue(calendar().height > 0)
        assertEquals(calendar().height - ScreenUtils.dip2px(90f), (page.findViewById<View>(R.id.viewSecond).layoutParams as ConstraintLayout.LayoutParams).topMargin)
        // The first category is selected by default, so its title and its items' statuses are the
        // ones shown.
        assertEquals(listOf(true, false, false), selected())
        assertEquals("语言发展", page.text(R.id.tvWatchReport_cateListTitle))
        assertEquals(listOf(3, 2, 0), states())
        // The ninth cell carries the "more" overlay, and its number 1 is how many items lie beyond
        // the nine shown (ten in all, as the full grid below confirms).
        assertEquals(9, media().count())
        assertTrue(media().row<View>(8, R.id.consItem_watch_daily_img_more).visibility == View.VISIBLE)
        assertEquals("1", media().text(8, R.id.tvItem_watch_daily_num))
        assertEquals("明天继续练习用勺子自己吃饭，家长在家也可以多鼓励。", page.text(R.id.tvWatchReport_planeDetail_content))
        assertTrue(page.shown(R.id.tvWatchReport_nextPlane))
        assertEquals("练习用勺子舀豆子", list(R.id.recyclerWatchReport_nextPlane).text(0, R.id.tvItem_watch_plane_content))

        // Tapping the second category swaps the item list and moves the selection.
        list(R.id.recyclerWatchReport_cate).tapRow(1)

        assertEquals("动作发展", page.text(R.id.tvWatchReport_cateListTitle))
        assertEquals(listOf(2, 1), states())
        assertEquals(listOf(false, true, false), selected())
    }

    @Test
    fun picturesVideosAndTheNinthCellOpenTheirViewers() {
        open()
        media().tapRow(0)
        assertTrue(lookingAt())
        // Dismissed so that the later lookingAt() check cannot pass on this still-showing dialog.
        ShadowDialog.getLatestDialog().dismiss()
        // The ninth cell, while it carries the overlay, opens the full media page instead of its
        // own item.
        media().tapRow(8)

        val all = next(page, LookMoreImageActivity::class.java)
        val grid = all.findViewById<RecyclerView>(R.id.recyclerJust)
        // The full page shows all ten items with no overlay; position 9 is a video and opens the
        // player, position 7 a picture and opens the image dialog.
        assertEquals(10, grid.count())
        assertFalse(grid.row<View>(8, R.id.consItem_watch_daily_img_more).visibility == View.VISIBLE)
        grid.tapRow(9)
        assertEquals("http://127.0.0.1/video/d0_2.mp4", started(all, PlayVideoActivity::class.java).getStringExtra("key_play_video"))
        grid.tapRow(7)
        assertTrue(lookingAt())
    }

    @Test
    fun withExactlyNineThereIsNoMoreCellAndTheNinthOpensItself() {
        // Removing one of today's videos leaves exactly nine items, so the ninth cell is a real
        // item (the first video) and opens the player itself.
        server.state.home.reports.first { it.days_ago == 0L }.videos.removeAt(1)
        open()

        assertEquals(9, media().count())
        assertFalse(media().row<View>(8, R.id.consItem_watch_daily_img_more).visibility == View.VISIBLE)
        media().tapRow(8)
        assertEquals("http://127.0.0.1/video/d0_1.mp4", started(page, PlayVideoActivity::class.java).getStringExtra("key_play_video"))
    }

    @Test
    fun anotherDayOfTheCalendarLoadsThatDaysReport() {
        val today = LocalDate.now()
        // Yesterday, unless today opens the grid (then tomorrow).
        val other = if (today.withDayOfMonth(1).dayOfWeek.value % 7 + today.dayOfMonth > 1) today.minusDays(1) else today.plusDays(1)
        // days_ago is 1 for yesterday and -1 for tomorrow, as ChronoUnit.DAYS.between counts from
        // the other date to today.
        server.state.home.reports.add(Report(telephone = "13800000000", days_ago = ChronoUnit.DAYS.between(other, today),
            content = "小明学会了自己穿鞋。", pics = mutableListOf("http://127.0.0.1/img/other.png"), statuses = mapOf("13" to 3)))
        open()
        tapDay(other)

        waitFor { dailyLog() == "小明学会了自己穿鞋。" }
        assertEquals("${other.dayOfMonth}号", page.text(R.id.tvWatchReport_day))
        // The third item of the first category takes the status seeded for this day.
        assertEquals(3, states()[2])
        // A day other than today shows neither the plan details nor the next plans.
        assertFalse(page.shown(R.id.consWatchReport_planeDetail) || page.shown(R.id.recyclerWatchReport_nextPlane))
        // Tapping today again reloads today's report and label.
        tapDay(today)
        waitFor { dailyLog().startsWith("今天小明") }
        assertEquals(R.string.today.resToString(), page.text(R.id.tvWatchReport_day))
    }

    @Test
    fun bothReportPagesAskForTheReportOfTheLoggedInParent() {
        // A second reset after the @Before login leaves nobody logged in.
        TestBackend.reset()
        Pages.open(EvaReportActivity::class.java)
        waitForToast(R.string.no_login.resToString())
        // Cleared so that the second wait can only be met by the toast of the report page opened
        // next.
        ShadowToast.reset()
        Pages.open(WatchReportActivity::class.java)
        waitForToast(R.string.no_login.resToString())
    }
}
