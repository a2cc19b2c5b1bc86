/*
 * Checks the consent flow of WelcomeActivity: a first launch shows the privacy dialog, accepting
 * stores the consent and opens login, declining closes the page, and a later launch with consent
 * and a saved telephone goes to the main page. The saved user is cleared before each test, so
 * every launch starts as a first launch unless the test stores values. The page opens its next
 * page only after a delay, so afterTwoSeconds runs the main looper past that delay.
 */
package com.bellavan.zhimeinurseries.page

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.page.tab.mine.LoginActivity
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Before
    fun clearUser() {
        UserManager.clear()
    }

    private fun launch() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    /**
     * Only a dialog that is still showing counts; a dismissed one from an earlier launch gives
     * null.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun afterTwoSeconds() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))

    @Test
    fun firstLaunchAsksForConsentThenOpensLogin() {
        val activity = launch()
        val dialog = shownDialog()!!
        dialog.findViewById<TextView>(R.id.tvDialog_tip_sure).performClick()

        assertEquals(true, UserManager.getUserProtocol())
        afterTwoSeconds()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun decliningClosesTheAppAndAsksAgainNextTime() {
        val activity = launch()
        shownDialog()!!.findViewById<TextView>(R.id.tvDialog_tip_cancel).performClick()

        assertTrue(activity.isFinishing)
        // Declining stores false rather than leaving the consent unset.
        assertEquals(false, UserManager.getUserProtocol())
        afterTwoSeconds()
        // Even after the delay nothing is started, so declining also cancels the delayed
        // navigation.
        assertNull(shadowOf(activity).nextStartedActivity)
        // Relaunching shows the dialog again, since a stored false does not count as consent.
        launch()
        assertTrue(shownDialog() != null)
    }

    @Test
    fun laterLaunchOfALoggedInUserSkipsTheDialogAndOpensMain() {
        UserManager.putUserProtocol(true)
        UserManager.putUserTelephone("13800000000")
        val activity = launch()

        assertNull(shownDialog())
        // The page must stay open until the delay runs out and MainActivity starts.
        assertFalse(activity.isFinishing)
        afterTwoSeconds()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
