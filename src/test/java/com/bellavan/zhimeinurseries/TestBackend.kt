package com.bellavan.zhimeinurseries

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BackendServer

/**
 * The backend stand-in for the tests: one server per test JVM with the app pointed at it (RetrofitUtils
 * keeps its first Api), and the pages driven as a person would.
 */
object TestBackend {
    val server: BackendServer by lazy { BackendServer().also { System.setProperty("api.base.url", it.url) } }

    /** A fresh backend state and nobody logged in on the device. */
    fun reset() {
        server.reset()
        UserManager.clear()
    }

    /** Logs in the seeded parent on the device as the login page would. */
    fun logIn(telephone: String = "13800000000"): String {
        val parent = server.state.accounts.parents.first { it.telephone == telephone }
        parent.token = "token-$telephone"
        UserManager.putUserToken(parent.token)
        UserManager.putUserTelephone(telephone)
        UserManager.putUserSchoolId(parent.school_id)
        UserManager.putUserSchoolName(parent.school_name)
        return parent.token
    }

    /** Runs the main looper until [done] holds, giving the requests on Dispatchers.IO time to come back. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Waits until a toast with [text] shows (the pages toast the backend's messages). */
    fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** A tap: the pages ignore a second tap within 200 ms. */
    fun tap(view: View) {
        Thread.sleep(210)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.tapOn(id: Int) = TestBackend.tap(findViewById(id))
