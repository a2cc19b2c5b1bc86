/*
 * Robolectric tests of LeaveMsgActivity: one sends a message end to end, the other checks the
 * guards that stop a send. The first keeps MainActivity open on tab 2, so its UpFragment stays
 * live while a separately built LeaveMsgActivity posts. It then waits for that fragment's list to
 * pick up the new id. Checks read the toast text, the activity's finishing flag and the messages
 * stored in server.state.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.bean.response.HealthMsgBean
import com.bellavan.zhimeinurseries.custom_view.MainTabView
import com.bellavan.zhimeinurseries.page.MainActivity
import com.bellavan.zhimeinurseries.utils.resToString
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LeaveMsgActivityTest {
    private val server = TestBackend.server

    @Before
    fun reset() = TestBackend.reset()

    private fun open() = Robolectric.buildActivity(LeaveMsgActivity::class.java).setup().get()

    /**
     * Overload of TestBackend's tap that takes a view id of this activity.
     */
    private fun LeaveMsgActivity.tap(id: Int) = tap(findViewById(id))

    /**
     * Sets the text directly, with no key events.
     */
    private fun LeaveMsgActivity.write(text: String) = findViewById<EditText>(R.id.etLeaveMsg_content).setText(text)

    @Suppress("UNCHECKED_CAST")
    private fun UpFragment.healthIds() = (requireView().findViewById<RecyclerView>(R.id.recyclerUp_healthCare).adapter
        as BaseQuickAdapter<HealthMsgBean, *>).data.map { it.health_msg_id }

    @Test
    fun aMessageIsSentThePageClosesAndTheGrowthTabReloads() {
        TestBackend.logIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<MainTabView>(R.id.mainTab).clickTab(2)
        val up = main.supportFragmentManager.findFragmentByTag("2") as UpFragment
        // The tab's list before sending, so the later wait shows a reload rather than the first
        // load.
        waitFor { up.healthIds() == listOf(2, 1, 3) }

        val page = open()
        page.tap(R.id.tvLeaveMsg_selectType)
        page.tap(R.id.tvLeaveMsg_todayInstruction)
        assertEquals("今日指导", page.findViewById<TextView>(R.id.tvLeaveMsg_selectType).text.toString())
        page.write("宝宝这两天有点咳嗽，午睡醒来能提醒他多喝水吗？")
        page.tap(R.id.tvLeaveMsg_submit)

        waitForToast("留言成功，老师会尽快回复")
        assertTrue(page.isFinishing)
        val sent = server.state.up.healthMsgs.last()
        // The newest stored message must carry the logged-in parent's telephone, cate_id 2 for the
        // today instruction type picked above, status 2 and the text as typed.
        assertEquals(listOf("13800000000", 2, 2, "宝宝这两天有点咳嗽，午睡醒来能提醒他多喝水吗？"),
            listOf(sent.telephone, sent.cate_id, sent.status, sent.content))
        // Newer than yesterday's message, so among the three the tab shows.
        waitFor { sent.health_msg_id in up.healthIds() }
    }

    @Test
    fun aTypeATextAndALoginAreNeeded() {
        assertTrue(open().isFinishing)
        assertEquals(R.string.you_are_not_login.resToString(), ShadowToast.getTextOfLatestToast())

        TestBackend.logIn()
        val page = open()
        page.write("请问午餐几点开始？")
        page.tap(R.id.tvLeaveMsg_submit)
        assertEquals(R.string.please_select_leave_msg_type.resToString(), ShadowToast.getTextOfLatestToast())
        page.tap(R.id.tvLeaveMsg_selectType)
        page.tap(R.id.tvLeaveMsg_dietInstruction)
        // Text made only of spaces counts as no text: the submit gives leave_msg_hint rather than
        // sending.
        page.write("   ")
        page.tap(R.id.tvLeaveMsg_submit)
        assertEquals(R.string.leave_msg_hint.resToString(), ShadowToast.getTextOfLatestToast())
        // Gives a stray request time to reach the backend before checking that the count is still
        // 6, the number held after reset.
        Thread.sleep(300)
        assertEquals(6, server.state.up.healthMsgs.size)
    }
}
