/*
 * Checks WebActivity and the pages that open it: the agreement links on the welcome dialog and on
 * the login page, how a config becomes a loaded URL or loaded HTML, and how back steps through
 * page history. The Robolectric shadow of the WebView records what was loaded and how often goBack
 * ran. A config is handed over as the parcelable extra "key_web_config", and openedConfig reads it
 * back after checking the target class.
 */
package com.bellavan.zhimeinurseries.page

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.bean.WebConfigBean
import com.bellavan.zhimeinurseries.page.tab.mine.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Before
    fun reset() = TestBackend.reset()

    /**
     * Builds WebActivity with the given config in the same extra the app's pages use.
     */
    private fun open(config: WebConfigBean) = Robolectric.buildActivity(WebActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra("key_web_config", config)).setup().get()

    private fun web(page: WebActivity) = shadowOf(page.findViewById<WebView>(R.id.webView))

    /** The config a page hands to WebActivity when it opens it. */
    private fun openedConfig(intent: Intent): WebConfigBean {
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        return intent.getParcelableExtra("key_web_config")!!
    }

    @Test
    fun agreementLinksOfTheWelcomeDialogAndTheLoginPageOpenTheirPages() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDialog_privacy_content)
        // Every clickable span in the dialog's text is clicked, so each link in that text is
        // tried.
        val links = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links.forEach { it.onClick(content) }
        // The two started intents are compared as a set, so the order of the spans does not
        // matter.
        assertEquals(setOf(WebConfigBean("用户协议", "teacher/register.html", null), WebConfigBean("隐私政策", "teacher/privacy.html", null)),
            List(2) { openedConfig(shadowOf(welcome).nextStartedActivity) }.toSet())

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        tap(login.findViewById(R.id.tvLogin_agreement_private))
        val config = openedConfig(shadowOf(login).nextStartedActivity)
        assertEquals(WebConfigBean("隐私政策", "teacher/privacy.html", null), config)

        val page = open(config)
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tvTitle_title).text)
        // The relative path from the config is joined to the H5 base, and for this path nothing is
        // appended.
        assertEquals("https://portal.example/h5/html/teacher/privacy.html", web(page).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.findViewById<WebView>(R.id.webView).settings.mixedContentMode)
    }

    @Test
    fun aPathEndingInAQueryGetsTheTokenAndContentIsShownAsHtml() {
        TestBackend.logIn()
        // A path that ends in "?" gets token= with the logged-in token appended; logIn sets that
        // token to "token-" plus the telephone.
        assertEquals("https://portal.example/h5/html/parents/learnPlan.html?token=token-13800000000",
            web(open(WebConfigBean("学习计划", "parents/learnPlan.html?", null))).lastLoadedUrl)
        // A config with no URL but with content is loaded as HTML data instead of a URL.
        assertEquals("<p>通知</p>", web(open(WebConfigBean("通知", null, "<p>通知</p>"))).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun backWalksThePageHistoryBeforeClosing() {
        val page = open(WebConfigBean("学习计划", "parents/learnPlan.html?", null))
        // While the WebView reports history, back goes back one page and the activity stays open;
        // once no history is left, back closes it.
        web(page).setCanGoBack(true)
        page.onBackPressed()
        assertEquals(1, web(page).goBackInvocations)
        assertFalse(page.isFinishing)

        web(page).setCanGoBack(false)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }
}
