/*
 * Checks the video page started with the "key_play_video" extra. A missing address on the test
 * server must be loaded into the player with playback requested, then produce an error toast while
 * the page stays open. A blank address must toast the "no address" string and close the page.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.utils.resToString
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayVideoActivityTest {

    /**
     * Builds the page directly from an intent that holds only the address extra, with no other
     * page in front of it.
     */
    private fun open(url: String) = Robolectric.buildActivity(PlayVideoActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity::class.java).putExtra("key_play_video", url)).setup().get()

    @Test
    fun theGivenVideoIsPlayedAndAPlaybackErrorToasts() {
        // A path the test server does not serve, so loading fails and triggers the error toast.
        val url = TestBackend.server.url + "/video/missing.mp4"
        val page = open(url)

        val player = page.findViewById<PlayerView>(R.id.playerView).player!!
        // The player's current item must point at exactly the address that was passed.
        assertEquals(Uri.parse(url), player.currentMediaItem!!.playbackProperties!!.uri)
        assertTrue(player.playWhenReady)
        // The player's thread times its work by the system clock, which stands still here unless moved on.
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            ShadowToast.shownToastCount() == 1
        }
        assertTrue(ShadowToast.getTextOfLatestToast().isNotBlank())
        assertFalse(page.isFinishing)
    }

    @Test
    fun aBlankAddressToastsAndCloses() {
        // A single space counts as blank and is treated like no address at all.
        val page = open(" ")

        assertEquals(R.string.video_url_is_null.resToString(), ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }
}
