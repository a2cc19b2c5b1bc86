/*
 * Drives the app from a first launch to the main screen under Robolectric, against the test
 * backend, and prints the visible text of each screen with its latest toast. The welcome page and
 * its consent dialog come first; accepting leads to login, where a code is requested and then read
 * back from the backend's state. After login all four tabs are tapped in turn. Each step waits on
 * the main looper, so the requests on background threads can answer before the screen is printed.
 */
package com.bellavan.zhimeinurseries

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.page.MainActivity
import com.bellavan.zhimeinurseries.page.WelcomeActivity
import com.bellavan.zhimeinurseries.page.tab.mine.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The start command (README): runs the app in its host, Robolectric, against the backend stand-in, and prints
 * what each screen shows while a parent goes through the welcome, the login and the four tabs.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    /**
     * Walks the view tree depth-first, so texts come out in layout order. Hidden views and their
     * children add nothing. EditText is matched before TextView because it is a TextView too; an
     * empty field prints its hint in brackets instead.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        view is TextView -> listOfNotNull(view.text.toString().trim().takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The toast is reset after printing, so the next screen shows only a toast raised after this
     * point.
     */
    private fun show(name: String, root: View) {
        println("\n=== $name ===")
        println(texts(root).joinToString(" | "))
        ShadowToast.getTextOfLatestToast()?.let { println("(toast) $it") }
        ShadowToast.reset()
    }

    /**
     * Takes the intent this activity started, checks that it targets the expected class, and then
     * builds that page from the same intent so its extras carry over.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent.component!!.className == cls.name) { "opened ${intent.component}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun start() {
        TestBackend.reset()
        println("Backend stand-in at ${TestBackend.server.url}")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        show("WelcomeActivity", welcome.window.decorView)
        val dialog = ShadowDialog.getLatestDialog()
        show("PrivacyDialog", dialog.window!!.decorView)
        dialog.findViewById<TextView>(R.id.tvDialog_tip_sure).performClick()
        // The welcome page opens the next page only after a delay, so two seconds of main-looper
        // time pass here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val login = next(welcome, LoginActivity::class.java)
        show("LoginActivity", login.window.decorView)
        login.findViewById<EditText>(R.id.etLogin_mobile).setText("13800000000")
        tap(login.findViewById(R.id.tvLogin_getVerifyCode))
        // The toast from the code request marks its answer; only then does the backend hold a code
        // for the number.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        show("LoginActivity, code requested", login.window.decorView)
        login.findViewById<EditText>(R.id.etLogin_verifyCode).setText(TestBackend.server.state.accounts.smsCodes["13800000000"])
        login.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        tap(login.findViewById(R.id.tvLogin_login))
        // The login answer comes back on another thread, so the loop runs until the page has
        // started its next activity.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }

        val main = next(login, MainActivity::class.java)
        val tabs = main.findViewById<ViewGroup>(R.id.mainTab)
        listOf("home", "shop", "growth", "mine").forEachIndexed { position, name ->
            tap(tabs.getChildAt(position))
            // The sleep gives each tab's requests time to answer; the wait that follows only idles
            // the looper once so their callbacks run.
            Thread.sleep(1500)
            waitFor { true }
            show("MainActivity, $name tab", main.window.decorView)
        }
    }
}
