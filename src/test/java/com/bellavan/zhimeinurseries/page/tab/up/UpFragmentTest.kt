/*
 * Robolectric tests of UpFragment, the fragment MainActivity shows under tag "2" after
 * clickTab(2): its child card, health messages, school activities, the pages its views start, and
 * the health report upload dialog. openUpTab builds MainActivity and fills main and page, which
 * every other helper reads. Of those helpers, view looks under the fragment's root, recycler idles
 * the main looper so rows are laid out, and nextPage takes started intents off main's shadow. The
 * upload tests fill the dialog through openFilledUploadDialog, whose pickPhoto answers the photo
 * picker with a content Uri served by the shadow content resolver. They then read the stored
 * reports from server.state.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.bean.WebConfigBean
import com.bellavan.zhimeinurseries.bean.response.HealthMsgBean
import com.bellavan.zhimeinurseries.bean.response.SchoolActivityBean
import com.bellavan.zhimeinurseries.custom_view.MainTabView
import com.bellavan.zhimeinurseries.custom_view.dialog.LoadingDialog
import com.bellavan.zhimeinurseries.custom_view.dialog.UploadHealthReportDialog
import com.bellavan.zhimeinurseries.page.MainActivity
import com.bellavan.zhimeinurseries.page.WebActivity
import com.bellavan.zhimeinurseries.page.tab.home.WatchReportActivity
import com.bellavan.zhimeinurseries.page.tab.mine.LoginActivity
import com.bellavan.zhimeinurseries.utils.resToString
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpFragmentTest {
    private val server = TestBackend.server
    /**
     * Set by openUpTab; a helper used before it throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    private lateinit var page: UpFragment

    @Before
    fun reset() = TestBackend.reset()

    /** Opens the app's main page and switches to the growth tab, which loads the page. */
    private fun openUpTab() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<MainTabView>(R.id.mainTab).clickTab(2)
        page = main.supportFragmentManager.findFragmentByTag("2") as UpFragment
    }

    /**
     * Looks up views under the fragment's root; requireView throws while the fragment has no view.
     */
    private fun <T : View> view(id: Int): T = page.requireView().findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** The list, laid out (a layout waits for the next frame). */
    private fun recycler(id: Int) = view<RecyclerView>(id).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /**
     * Only laid-out rows have holders; a position not laid out gives null and the !! throws.
     */
    private fun row(id: Int, position: Int) = recycler(id).findViewHolderForAdapterPosition(position)!!.itemView

    @Suppress("UNCHECKED_CAST")
    private fun <T> items(id: Int) = (recycler(id).adapter as BaseQuickAdapter<T, *>).data

    /**
     * Each call takes the next intent off the shadow's queue, so every tap in the loop below is
     * checked against its own intent.
     */
    private fun nextPage(): Intent = shadowOf(main).nextStartedActivity

    @Test
    fun theTabShowsTheChildCardHealthMessagesAndActivities() {
        TestBackend.logIn()
        openUpTab()
        // The name and the birth date, joined by a tab character, mark the child card as loaded.
        waitFor { text(R.id.tvUp_childName_age) == "王小明 \t 2019-03-12" }

        assertEquals(View.VISIBLE, view<View>(R.id.consUp_info).visibility)
        assertEquals(View.GONE, view<View>(R.id.consUp_info_noLogin).visibility)
        assertEquals(listOf("2021-09-01", "智美托育南山园", "小一班", "李静老师"),
            listOf(R.id.tvUp_join_time, R.id.tvUp_school, R.id.tvUp_class, R.id.tvUp_teacher).map { text(it) })
        // createdFromResId tells which drawable resource the sex icon was set from.
        assertEquals(R.drawable.icon_man, shadowOf(view<ImageView>(R.id.ivUp_sex).drawable).createdFromResId)
        // The badge shows the child's observe_num, as the next test shows by setting that to 0 and
        // reading "0".
        assertEquals("2", text(R.id.tvUp_reportNum))
        assertEquals(View.VISIBLE, view<View>(R.id.tvUp_reportNum).visibility)
        // The newest three messages, with their read / finish tags.
        assertEquals(listOf(2, 1, 3), items<HealthMsgBean>(R.id.recyclerUp_healthCare).map { it.health_msg_id })
        // Rows 0 to 2 must all be laid out for the !! in row to hold.
        val statusTags = (0..2).map { row(R.id.recyclerUp_healthCare, it).findViewById<TextView>(R.id.tvItem_healthCare_status).text.toString() }
        assertEquals(listOf(R.string.have_read, R.string.unread, R.string.have_finish).map { it.resToString() }, statusTags)
        // The activities of the child's school, newest first, joined or not.
        assertEquals(listOf(12 to 0, 11 to 1), items<SchoolActivityBean>(R.id.recyclerUp_schoolActivity).map { it.activity_id to it.status })
        // Row 1 is activity 11, the one with status 1, so it carries the joined tag.
        assertEquals(R.string.have_join.resToString(), row(R.id.recyclerUp_schoolActivity, 1).findViewById<TextView>(R.id.tvItem_up_activity_status).text.toString())
    }

    @Test
    fun theTabReloadsEachTimeItShowsAndHidesTheBadgeAtZero() {
        TestBackend.logIn()
        openUpTab()
        waitFor { text(R.id.tvUp_reportNum) == "2" }
        // Changes the backend in place; leaving for tab 3 and coming back must reload, or the
        // badge would keep showing 2.
        server.state.up.children.first().observe_num = 0
        main.findViewById<MainTabView>(R.id.mainTab).clickTab(3)
        main.findViewById<MainTabView>(R.id.mainTab).clickTab(2)

        waitFor { text(R.id.tvUp_reportNum) == "0" }
        assertEquals(View.GONE, view<View>(R.id.tvUp_reportNum).visibility)
    }

    @Test
    fun withNobodyLoggedInTheTabShowsTheLoginCard() {
        openUpTab()
        // Without logIn the tab toasts no_login and swaps the child card for the login card.
        waitForToast(R.string.no_login.resToString())

        assertEquals(View.VISIBLE, view<View>(R.id.consUp_info_noLogin).visibility)
        assertEquals(View.GONE, view<View>(R.id.consUp_info).visibility)
        assertTrue(items<HealthMsgBean>(R.id.recyclerUp_healthCare).isEmpty())
        tap(view(R.id.tvUp_login))
        assertEquals(LoginActivity::class.java.name, nextPage().component!!.className)
    }

    @Test
    fun itsButtonsAndItemsOpenTheirPages() {
        TestBackend.logIn()
        openUpTab()
        waitFor { items<SchoolActivityBean>(R.id.recyclerUp_schoolActivity).isNotEmpty() }

        for ((id, target) in listOf(
            R.id.tvUp_healthCare_more to HealthCareListActivity::class.java, R.id.tvUp_report to DailyLogActivity::class.java,
            R.id.tvUp_up to WatchReportActivity::class.java, R.id.ivUp_online to LeaveMsgActivity::class.java
        )) {
            tap(view(id))
            assertEquals(target.name, nextPage().component!!.className)
        }
        tap(view(R.id.ivUp_study))
        val web = nextPage()
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The web page opens with a config whose url is a relative path ending in a bare question
        // mark.
        assertEquals("parents/learnPlan.html?", web.getParcelableExtra<WebConfigBean>("key_web_config")!!.url)
        // Row 1 of the health list is message 1 (the list is 2, 1, 3), as row 1 of the activities
        // below is 11.
        tap(row(R.id.recyclerUp_healthCare, 1))
        nextPage().let {
            assertEquals(HealthCareDetailActivity::class.java.name, it.component!!.className)
            assertEquals("1", it.getStringExtra("key_health_msg_id"))
        }
        tap(row(R.id.recyclerUp_schoolActivity, 1))
        nextPage().let {
            assertEquals(ActivityDetailActivity::class.java.name, it.component!!.className)
            assertEquals("11", it.getStringExtra("key_activity_id"))
        }
    }

    private fun openUploadDialog(): UploadHealthReportDialog {
        tap(view(R.id.ivUp_health))
        // The tap is what creates the dialog; the !! fails if it did not.
        return page.mUploadHealthReportDialog!!
    }

    private fun UploadHealthReportDialog.type(id: Int, value: String) = requireView().findViewById<EditText>(id).setText(value)

    /** Taps the photo, and the picker hands back a picture as the system's picker does, a content Uri. */
    private fun UploadHealthReportDialog.pickPhoto(): ByteArray {
        tap(requireView().findViewById(R.id.ivDialog_healthReport_addPic))
        // The picker intent is captured, not launched; receiveResult later matches it to hand the
        // result back.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The bytes the content Uri serves; the upload test expects the server to receive exactly
        // these.
        val photo = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 0, 1, 2)
        val uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A1001")
        // The supplier makes a new stream on each open, so the content can be read more than once.
        shadowOf(main.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(photo) }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        return photo
    }

    private fun UploadHealthReportDialog.upload() = tap(requireView().findViewById(R.id.tvDialog_healthReport_upload))

    /** The upload dialog of a logged-in parent, filled in with a height, a weight and a picked photo. */
    private fun openFilledUploadDialog(): Pair<UploadHealthReportDialog, ByteArray> {
        TestBackend.logIn()
        openUpTab()
        // Waits for the health list so the page has finished loading before the dialog opens.
        waitFor { items<HealthMsgBean>(R.id.recyclerUp_healthCare).isNotEmpty() }
        val dialog = openUploadDialog()
        dialog.type(R.id.etDialog_healthReport_height, "98.5")
        dialog.type(R.id.etDialog_healthReport_weight, "15.2")
        return dialog to dialog.pickPhoto()
    }

    @Test
    fun aHealthReportIsUploadedWithThePickedPhoto() {
        val (dialog, photo) = openFilledUploadDialog()
        dialog.upload()

        waitForToast("体检报告上传成功")
        // single() also fails if more than one report arrived.
        val report = server.state.up.reports.single()
        assertEquals(listOf("13800000000", "98.5", "15.2"), listOf(report.telephone, report.height, report.weight))
        assertArrayEquals(photo, report.bytes)
        assertFalse(dialog.isShowing())
    }

    @Test
    fun anUploadThatCannotBeSentEndsItsLoadingAndKeepsTheDialog() {
        val dialog = openFilledUploadDialog().first
        // The picked photo's copy is gone, so the request fails before the server answers.
        main.cacheDir.listFiles()!!.filter { it.name.startsWith("matisse_") }.forEach { it.delete() }
        dialog.upload()

        // The LoadingDialog fragment going away shows the failed upload ended its loading; the
        // dialog itself must stay open and no report may reach the server.
        waitFor { main.supportFragmentManager.fragments.none { it is LoadingDialog } }
        assertTrue(dialog.isShowing())
        assertTrue(server.state.up.reports.isEmpty())
    }

    @Test
    fun theUploadNeedsLoginEveryFieldAndSizesTheServerAccepts() {
        openUpTab()
        waitForToast(R.string.no_login.resToString())
        // Logged out, the health button toasts you_are_not_login and creates no dialog.
        tap(view(R.id.ivUp_health))
        assertEquals(R.string.you_are_not_login.resToString(), ShadowToast.getTextOfLatestToast())
        assertNull(page.mUploadHealthReportDialog)

        TestBackend.logIn()
        val dialog = openUploadDialog()
        // Each pass uploads with the field still empty, expects that field's toast, then fills it
        // with "0". So height is checked before weight, and both before the photo.
        for ((field, message) in listOf(
            R.id.etDialog_healthReport_height to R.string.please_input_baby_height, R.id.etDialog_healthReport_weight to R.string.please_input_baby_weight
        )) {
            dialog.upload()
            assertEquals(message.resToString(), ShadowToast.getTextOfLatestToast())
            dialog.type(field, "0")
        }
        dialog.upload()
        assertEquals(R.string.please_select_pic.resToString(), ShadowToast.getTextOfLatestToast())
        dialog.pickPhoto()
        dialog.upload()

        // With "0" for both sizes the upload passes the dialog's own checks and the server answers
        // with a format error; the dialog stays open and nothing is stored.
        waitForToast("身高格式有误")
        assertTrue(dialog.isShowing())
        assertTrue(server.state.up.reports.isEmpty())
    }
}
