/*
 * Exercises the course list page in its "mine" and "public" modes, chosen by the page-type extra
 * with course type "0". Tests seed courses and orders in the backend, wait for the adapter's data,
 * then read titles and button text from the laid-out rows. started() pairs the class of the next
 * started activity with all its extras, so each assertion checks both the target page and the
 * exact extras it receives. The public test also drives BRVAH's load-more through scrolling and
 * main-looper idling.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.page.tab.mine.adapter.MineCourseAdapter
import com.bellavan.zhimeinurseries.page.tab.shop.CourseDetailActivity
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.resToString
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Course
import server.OrderLine
import server.ShopOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseListActivityTest {
    private val server = TestBackend.server
    private lateinit var page: CourseListActivity
    private val list get() = page.findViewById<RecyclerView>(R.id.recyclerMineCourse)
    private val adapter get() = list.adapter as MineCourseAdapter

    @Before
    fun reset() = TestBackend.reset()

    private fun open(pageType: Int, courseType: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseListActivity::class.java)
            .putExtra("key_course_page_type", pageType).putExtra("key_course_type", courseType)
        page = Robolectric.buildActivity(CourseListActivity::class.java, intent).setup().get()
    }

    /**
     * Throws unless the row at that position has a laid-out holder, which is why the public test
     * scrolls back before reading row 0.
     */
    private fun row(i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView

    private fun titles() = (0 until adapter.data.size).map { row(it).findViewById<TextView>(R.id.tvItem_mine_courseTitle).text.toString() }

    /**
     * Takes the next started intent off the shadow's queue; the extras are compared as a whole
     * map, so any extra key fails the assertion.
     */
    private fun started() = shadowOf(page).nextStartedActivity.let { it.component!!.className to it.extras!!.keySet().associateWith { k -> it.extras!!.get(k) } }

    @Test
    fun myCoursesListByParentOrChildAndOpenTheirDetailOrVideo() {
        TestBackend.logIn()
        open(CourseListActivity.PAGE_TYPE_MINE, "0")

        waitFor { adapter.data.size == 2 }
        assertEquals(listOf("科学喂养与辅食添加", "亲子阅读启蒙"), titles())
        assertEquals(R.string.start_study.resToString(), row(0).findViewById<TextView>(R.id.tvItem_mine_courseStudy).text.toString())
        // The child tab replaces the parent's two courses with the child's one.
        tap(page.findViewById(R.id.tvMineCourseList_child))
        waitFor { adapter.data.size == 1 }
        assertEquals(listOf("音乐律动"), titles())
        tap(row(0).findViewById(R.id.consItem_mine_course_content))
        // The content area opens the course detail with the course id, while the study button
        // opens its video.
        assertEquals(MineCourseDetailActivity::class.java.name to mapOf("key_course_id" to "204"), started())
        tap(row(0).findViewById(R.id.tvItem_mine_courseStudy))
        assertEquals(PlayVideoActivity::class.java.name to mapOf("key_play_video" to "http://127.0.0.1/video/course-204.mp4"), started())
    }

    @Test
    fun thePublicListOfTheChosenSchoolLoadsPageByPageAndItsButtonOpensTheCourse() {
        // Ten courses for school 15 and one for school 16, which must never appear in the list.
        UserManager.putUserSelectSchoolId("15")
        (1..10).forEach { server.state.shop.courses.add(Course(300 + it, school_ids = listOf("15"), title = "家长课堂第${it}讲")) }
        server.state.shop.courses.add(Course(399, school_ids = listOf("16"), title = "福田园家长课堂"))
        open(CourseListActivity.PAGE_TYPE_PUBLIC, "0")

        waitFor { adapter.data.size == 10 }
        // BRVAH checks 50 ms after a first page whether it fills the list before it loads more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        // Scrolling to the last row triggers the next page, and idling runs its request and
        // callbacks.
        list.scrollToPosition(adapter.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        // Thirteen items in all are expected; load-more is then switched off because nothing is
        // left.
        waitFor { adapter.data.size == 13 && !adapter.loadMoreModule.isEnableLoadMore }
        // The three courses the backend already holds come ahead of the ten added.
        assertEquals(listOf(101, 102, 103) + (301..310), adapter.data.map { it.course_id })

        // Row 0 needs a bound holder again before it can be read.
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        // In the public list the button offers sign-up and opens the shop's course detail instead
        // of a video.
        assertEquals(R.string.sign_up_now.resToString(), row(0).findViewById<TextView>(R.id.tvItem_mine_courseStudy).text.toString())
        tap(row(0).findViewById(R.id.tvItem_mine_courseStudy))
        assertEquals(CourseDetailActivity::class.java.name to mapOf("key_course_id" to adapter.data[0].course_id.toString()), started())
    }

    @Test
    fun aPageThatFailedToLoadIsAskedForAgain() {
        // Nine paid orders for the logged-in parent give eleven courses in all, ten on the first
        // page and one on the second.
        TestBackend.logIn()
        (1..9).forEach {
            server.state.shop.courses.add(Course(300 + it, school_ids = listOf("15"), title = "家长课堂第${it}讲"))
            server.state.shop.orders.add(ShopOrder("ZM30$it", "13800000000", 1, 4, listOf(OrderLine(300 + it))))
        }
        open(CourseListActivity.PAGE_TYPE_MINE, "0")

        waitFor { adapter.data.size == 10 }
        list.failLoadMoreThenRetry()
        waitFor { adapter.data.size == 11 && !adapter.loadMoreModule.isEnableLoadMore }
    }
}
