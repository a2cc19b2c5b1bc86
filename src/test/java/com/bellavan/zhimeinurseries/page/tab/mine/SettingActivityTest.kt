/*
 * Drives the settings screen under Robolectric and checks what each row starts or changes: the
 * about page and the two agreement web pages, clearing the cache after a confirmation, logging out
 * after a confirmation, and the version check with its update dialog and download service. Each
 * test begins with TestBackend.reset() and then a freshly built SettingActivity held in page. Rows
 * are tapped through tapRow, and confirmation dialogs are answered through answer, which also
 * checks the dialog's question. Started activities and services are taken off the page's shadow
 * queue, so each read consumes the oldest one not yet read.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.bean.WebConfigBean
import com.bellavan.zhimeinurseries.page.WebActivity
import com.bellavan.zhimeinurseries.service.DownLoadService
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.resToString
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * The backend state is both arranged before a tap (the offered release version) and read back
     * afterwards (the apk bytes).
     */
    private val server = TestBackend.server
    private lateinit var page: SettingActivity

    @Before
    fun open() {
        // The reset runs before the activity is built, so the page is set up from the state the
        // reset leaves.
        TestBackend.reset()
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be found and tapped.
        page = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    private fun tapRow(id: Int) = tap(page.findViewById(id))

    /**
     * getLatestDialog returns the most recent dialog even after it was dismissed, so the isShowing
     * check rejects a stale one left by an earlier step.
     */
    private fun shownDialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    /** Answers the TipDialog showing [question] with [buttonId]. */
    private fun answer(question: Int, buttonId: Int) {
        val dialog = shownDialog()
        // The question is checked before the tap, which confirms the dialog belongs to the row
        // that was just tapped.
        assertEquals(question.resToString(), dialog.findViewById<TextView>(R.id.tvDialog_tip_content).text.toString())
        tap(dialog.findViewById(buttonId))
        // Either button has to close the dialog, not only the confirming one.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aboutUsShowsTheAppVersionAndTheAgreementsOpenTheirPages() {
        tapRow(R.id.consSetting_aboutUs)
        // Robolectric records the start but does not launch the activity, so the recorded intent
        // is used to build AboutUsActivity by hand; it is expected to show version 1.0.0.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals("1.0.0", about.findViewById<TextView>(R.id.tvAboutUs_versionCode).text.toString())

        // Each triple is the row to tap, the title resource the web page should get and the URL
        // path it should load.
        for ((row, title, url) in listOf(
            Triple(R.id.consSetting_priva, R.string.private_agreement, "teacher/privacy.html"),
            Triple(R.id.consSetting_user, R.string.user_agreement, "teacher/register.html")
        )) {
            tapRow(row)
            val web = shadowOf(page).nextStartedActivity
            assertEquals(WebActivity::class.java.name, web.component!!.className)
            // The page hands its settings to WebActivity as a WebConfigBean under key_web_config;
            // the !! fails the test when that extra is missing.
            val config = web.getParcelableExtra<WebConfigBean>("key_web_config")!!
            assertEquals(listOf(title.resToString(), url), listOf(config.title, config.url))
        }
    }

    @Test
    fun clearingTheCacheAsksFirstThenEmptiesIt() {
        // The file sits in a subdirectory of cacheDir, so the later check that the directory
        // itself is gone shows the whole folder was removed, not only its files.
        val cached = File(page.cacheDir, "image_manager_disk_cache/a.0").apply { parentFile!!.mkdirs(); writeText("x") }
        tapRow(R.id.consSetting_cache)
        // Cancelling has to leave the cached file in place.
        answer(R.string.sure_clear_cache, R.id.tvDialog_tip_cancel)
        assertTrue(cached.exists())

        tapRow(R.id.consSetting_cache)
        answer(R.string.sure_clear_cache, R.id.tvDialog_tip_sure)
        assertFalse(cached.parentFile!!.exists())
        assertEquals(R.string.clear_cache_success.resToString(), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loggingOutAsksFirstThenClearsTheUserAndOpensLogin() {
        TestBackend.logIn()
        tapRow(R.id.tvSetting_logout)
        // Cancelling twice in a row checks that a second dialog opened after a cancelled one also
        // does nothing.
        answer(R.string.sure_logout, R.id.tvDialog_tip_cancel)
        tapRow(R.id.tvSetting_logout)
        answer(R.string.sure_logout, R.id.tvDialog_tip_cancel)
        assertTrue(UserManager.isLogin())
        // nextStartedActivity returns null when nothing was started, so this proves that
        // cancelling opened no page.
        assertNull(shadowOf(page).nextStartedActivity)

        tapRow(R.id.tvSetting_logout)
        answer(R.string.sure_logout, R.id.tvDialog_tip_sure)
        assertFalse(UserManager.isLogin())
        assertEquals(LoginActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        // The settings page has to finish itself so it does not stay behind the login page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun aNewerVersionShowsTheUpdateDialogAndUpdateDownloadsTheApkForTheInstaller() {
        tapRow(R.id.consSetting_version)
        // The version check is asynchronous, so the test polls until the latest dialog is the
        // update dialog.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvDialog_update_title) != null }
        val dialog = shownDialog()
        assertEquals("发现新版本！（1.1.0）", dialog.findViewById<TextView>(R.id.tvDialog_update_title).text.toString())
        assertEquals(server.state.mine.release.app_version_content, dialog.findViewById<TextView>(R.id.tvDialog_update_content).text.toString())
        tap(dialog.findViewById(R.id.tvDialog_update_sure))
        assertFalse(dialog.isShowing)
        assertEquals(R.string.update_apk_in_background.resToString(), ShadowToast.getTextOfLatestToast())

        val start = shadowOf(page).nextStartedService
        assertEquals(DownLoadService::class.java.name, start.component!!.className)
        // The service is built from the recorded intent, and startCommand(0, 1) runs
        // onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(DownLoadService::class.java, start).create().startCommand(0, 1).get()
        // The download runs in the background; peekNextStartedActivity waits for the installer
        // intent without taking it off the queue.
        waitFor { shadowOf(service).peekNextStartedActivity() != null }
        val install = shadowOf(service).nextStartedActivity
        val apk = File(service.getExternalFilesDir("download"), "update.apk")
        // The file at getExternalFilesDir("download")/update.apk has to match the backend's apk
        // byte for byte.
        assertArrayEquals(server.state.mine.apk, apk.readBytes())
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer must receive the FileProvider content Uri for that file under this
        // authority, not a file Uri.
        assertEquals(FileProvider.getUriForFile(service, "com.bellavan.zhimeinurseries.fileprovider", apk), install.data)
    }

    @Test
    fun aNewerVersionIsOfferedWhateverTheLengthsOfItsPartsOrASuffix() {
        // Installed version 1.0.0 is compared against "2.0", which has fewer parts, and against
        // "1.1.0-beta", which carries a suffix; both have to count as newer.
        for (version in listOf("2.0", "1.1.0-beta")) {
            server.state.mine.release.app_version = version
            tapRow(R.id.consSetting_version)
            // Matching on the title that contains this version means the dialog left over from the
            // previous iteration cannot satisfy the wait.
            waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvDialog_update_title)?.text?.toString() == "发现新版本！（$version）" }
            // The dialog is closed so the next iteration opens a new one.
            tap(shownDialog().findViewById(R.id.ivDialog_update_close))
        }
    }

    @Test
    fun withNoNewerVersionItOnlyToasts() {
        // Setting the same version as the installed one must produce the no-update toast.
        server.state.mine.release.app_version = "1.0.0"
        tapRow(R.id.consSetting_version)

        waitForToast(R.string.no_update_version.resToString())
        // The safe call lets a missing dialog pass too; only a dialog that holds the update title
        // fails.
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvDialog_update_title))
        assertNull(shadowOf(page).nextStartedService)
    }
}
