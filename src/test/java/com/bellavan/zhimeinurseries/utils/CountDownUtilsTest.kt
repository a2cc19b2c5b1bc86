/*
 * Drives CountDownUtils on Robolectric's paused main looper: a 3000 ms timer with 1000 ms steps is
 * started, begun again 1.5 s in, then run out. Ticks must start 3, 2 with 3 seen once, so the
 * second begin did not restart it, and finish must run once.
 */
package com.bellavan.zhimeinurseries.utils

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CountDownUtilsTest {

    @Test
    fun countsDownInWholeSecondsAndIgnoresBeginWhileRunning() {
        val ticks = mutableListOf<Long>()
        var finished = 0
        val timer = CountDownUtils(3000L, 1000L, { ticks.add(it) }, { finished++ })
        timer.begin()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        timer.begin()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf(3L, 2L), ticks.take(2))
        assertEquals(1, ticks.count { it == 3L })
        assertEquals(1, finished)
        assertTrue(timer.isFinished)
    }
}
