/*
 * Robolectric tests of the health care list and of a message's detail, run against TestBackend
 * after the reset that precedes each test. The list test taps the tab views and the date picker.
 * Loading finishes later, so it polls with waitFor until the adapter's ids equal the expected
 * list, in order. The detail tests open HealthCareDetailActivity with the message id as a String
 * extra. They check its texts and visibilities, then read the backend through server.state to see
 * what the visit changed there.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.bean.response.HealthMsgBean
import com.bellavan.zhimeinurseries.utils.resToString
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate

/** The health care list with its tabs and date, and a message's detail. */
@RunWith(RobolectricTestRunner::class)
class HealthCareTest {
    private val server = TestBackend.server

    @Before
    fun reset() = TestBackend.reset()

    /**
     * Ids of the rows the adapter holds, in adapter order, so listOf(3, 5) fails if 5 comes first;
     * the cast is unchecked because the adapter's item type is erased at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private fun HealthCareListActivity.shown() =
        (findViewById<RecyclerView>(R.id.recyclerHealthCare).adapter as BaseQuickAdapter<HealthMsgBean, *>).data.map { it.health_msg_id }

    /** Taps [id] and waits for the list to become [ids]. */
    private fun HealthCareListActivity.tapAndSee(id: Int, ids: List<Int>) {
        tap(findViewById(id))
        // Compares the whole list, and each tab in the test expects a different one, so the wait
        // cannot pass on the rows left from the previous tab.
        waitFor { shown() == ids }
    }

    @Test
    fun theTabsAndTheHistoryDateListTheirMessagesAndAnItemOpensItsDetail() {
        TestBackend.logIn()
        val page = Robolectric.buildActivity(HealthCareListActivity::class.java).setup().get()
        waitFor { page.shown() == listOf(1) }
        assertEquals(LocalDate.now().toString(), page.findViewById<TextView>(R.id.tvHealthCare_date).text.toString())

        page.tapAndSee(R.id.tvHealthCare_today, listOf(2))
        page.tapAndSee(R.id.tvHealthCare_history, listOf(4))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.consHistory_type).visibility)
        page.tapAndSee(R.id.tvHealthCare_feedHistory, listOf(3, 5))
        // History up to the day picked.
        tap(page.findViewById(R.id.tvHealthCare_date))
        val day = LocalDate.now().minusDays(2)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months count from 0 while monthValue counts from 1, so a March day is
            // passed as month 2.
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitFor { page.shown() == listOf(5) }
        assertEquals(day.toString(), page.findViewById<TextView>(R.id.tvHealthCare_date).text.toString())

        // Lets the main looper run 50 ms so the RecyclerView lays out its rows; before that
        // findViewHolderForAdapterPosition gives null and the !! throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        tap(page.findViewById<RecyclerView>(R.id.recyclerHealthCare).findViewHolderForAdapterPosition(0)!!.itemView)
        // Robolectric records the started intent instead of launching it; the id travels as the
        // String "5", not as an Int.
        shadowOf(page).nextStartedActivity.let {
            assertEquals(HealthCareDetailActivity::class.java.name, it.component!!.className)
            assertEquals("5", it.getStringExtra("key_health_msg_id"))
        }
    }

    private fun openDetail(id: String) = Robolectric.buildActivity(
        HealthCareDetailActivity::class.java,
        Intent().putExtra("key_health_msg_id", id)
    ).setup().get()

    private fun HealthCareDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theDetailShowsTheMessageAndTheTeachersReply() {
        TestBackend.logIn()
        val page = openDetail("3")
        // Waits until the reply text is non-empty, taken as the sign that the detail has loaded.
        waitFor { page.text(R.id.tvHealthCareDetail_reply_desc).isNotEmpty() }

        assertEquals("孩子最近不爱吃青菜，在家应该怎么引导？", page.text(R.id.tvHealthCareDetail_msg_desc))
        assertEquals(R.string.have_finish.resToString(), page.text(R.id.tvHealthCareDetail_msg_status))
        assertEquals("李静老师", page.text(R.id.tvHealthCareDetail_reply_teacher))
        assertEquals("${LocalDate.now().minusDays(1)} 15:20 ${R.string.reply.resToString()}", page.text(R.id.tvHealthCareDetail_reply_time))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.consHealthCareDetail_replay).visibility)
    }

    @Test
    fun openingAnUnreadMessageMarksItReadAndHidesTheMissingReply() {
        TestBackend.logIn()
        val page = openDetail("1")
        waitFor { page.text(R.id.tvHealthCareDetail_msg_status).isNotEmpty() }

        assertEquals(R.string.have_read.resToString(), page.text(R.id.tvHealthCareDetail_msg_status))
        // Reads the backend directly: opening message 1 must set its stored status to 1, not just
        // change the label.
        assertEquals(1, server.state.up.healthMsgs.first { it.health_msg_id == 1 }.status)
        // Message 1 has no reply, so the reply block and its divider are expected to be gone.
        assertEquals(View.GONE, page.findViewById<View>(R.id.consHealthCareDetail_replay).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.divideHealthCareDetail).visibility)
    }

    @Test
    fun messagesAreOnlyTheirParentsAndNeedLogin() {
        openDetail("1")
        waitForToast(R.string.no_login.resToString())
        TestBackend.logIn()
        openDetail("6")
        // Message 6 is refused with a not-found toast and its status stays 0, so a refused open
        // marks nothing read.
        waitForToast("消息不存在")
        assertEquals(0, server.state.up.healthMsgs.first { it.health_msg_id == 6 }.status)
    }
}
