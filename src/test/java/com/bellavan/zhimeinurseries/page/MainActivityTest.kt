/*
 * Checks MainActivity's tab switching, its handling of the location and tab events sent over
 * EventBus, and the failure path of its requestApi helper. Each test starts the backend first and
 * clears any saved login, then builds a fresh page. Tab fragments are identified by the tags "0"
 * to "3", in tab order, and only the ones not hidden count as showing. The timeout test blocks the
 * backend and collects anything thrown on any thread through the default uncaught-exception
 * handler.
 */
package com.bellavan.zhimeinurseries.page

import android.os.Looper
import android.view.ViewGroup
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.custom_view.dialog.LoadingDialog
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.utils.sendEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.bellavan.zhimeinurseries.utils.mmkv.LocationManager
import com.amap.api.location.AMapLocation

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var page: MainActivity

    @Before
    fun open() {
        // Reading the lazy server starts it and sets the API base URL before the page makes its
        // first request.
        TestBackend.server
        TestBackend.reset()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        page = controller.get()
    }

    /** The tags of the tab fragments that show. */
    private fun shown(): List<String?> {
        // The looper is idled first, so fragment transactions still pending from the last tap are
        // committed before the fragments are counted.
        shadowOf(Looper.getMainLooper()).idle()
        return page.supportFragmentManager.fragments.filter { it.tag in listOf("0", "1", "2", "3") && !it.isHidden }.map { it.tag }
    }

    @Test
    fun eachTabShowsItsFragmentAndHidesTheOthers() {
        assertEquals(listOf("0"), shown())
        val tabs = page.findViewById<ViewGroup>(R.id.mainTab)
        // The order 2, 3, 1, 0 reaches every tab and makes each switch start from a different tab.
        for (position in listOf(2, 3, 1, 0)) {
            tap(tabs.getChildAt(position))
            assertEquals(listOf(position.toString()), shown())
        }
    }

    @Test
    fun aRecreatedPageKeepsOneFragmentATabAndShowsHomeAsItsTabBarDoes() {
        tap(page.findViewById<ViewGroup>(R.id.mainTab).getChildAt(2))
        // Recreating after tab 2 was chosen should still show only tab "0", and exactly four tab
        // fragments must exist, so none is added twice when the page is rebuilt.
        page = controller.recreate().get()
        assertEquals(listOf("0"), shown())
        assertEquals(4, page.supportFragmentManager.fragments.count { it.tag in listOf("0", "1", "2", "3") })
    }

    @Test
    fun switchTabShopAndPayFinishSelectTheShop() {
        for (event in listOf("switch_tab_shop", "pay_finish")) {
            // Each event is sent while the mine tab (position 3) shows, so a switch to tag "1" is
            // caused by the event alone.
            tap(page.findViewById<ViewGroup>(R.id.mainTab).getChildAt(3))
            EventBean(event).sendEvent()
            assertEquals(listOf("1"), shown())
        }
    }

    @Test
    fun aFixFromAMapIsStoredAndEveryAnswerIsFollowedByLocationFinish() {
        val answers = mutableListOf<EventBean>()
        val listener = object {
            @Subscribe
            fun on(event: EventBean) {
                if (event.msg == "location_finish") answers.add(event)
            }
        }
        EventBus.getDefault().register(listener)
        try {
            EventBean("location_start").sendEvent()
            // AMap answers through the activity's listener; no device fix is to be had here, so the test answers as the SDK would.
            page.onLocationChanged(AMapLocation("gps").apply { latitude = 22.54; longitude = 113.94; city = "深圳市"; address = "南山区科技园" })
            assertEquals(22.54, LocationManager.getLat(), 0.0)
            assertEquals("南山区科技园", LocationManager.getAddress())
            page.onLocationChanged(null)
            // Two answers came in, a fix and a null, so two location_finish events are expected,
            // each carrying true.
            assertEquals(listOf(EventBean("location_finish", true), EventBean("location_finish", true)), answers)
            // The longitude is still the one from the first fix, so a null answer leaves the
            // stored location as it was.
            assertEquals(113.94, LocationManager.getLnt(), 0.0)
        } finally {
            EventBus.getDefault().unregister(listener)
        }
    }

    @Test
    fun aRequestOfAnUnknownMethodEndsInOnFailAndHidesTheLoading() {
        var failed: Int? = null
        page.requestApi("noSuchMethod", arrayOf(), true, null) { status, _ -> failed = status }
        waitFor { failed != null }
        assertEquals(-1, failed)
        // No LoadingDialog remains among the fragments once onFail has run.
        assertFalse(page.supportFragmentManager.fragments.any { it is LoadingDialog })
    }

    @Test
    fun aRequestThatTimesOutEndsInOnFailWithoutACrash() {
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Replaces the default handler for every thread, so an exception thrown off the main
        // thread is recorded here instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        var failed: Int? = null
        try {
            // The backend answers no request while the test holds it, so the app's 20 s read timeout runs out.
            synchronized(TestBackend.server) {
                page.requestApi("getSchoolList", arrayOf("latitude" to "22.54", "longitude" to "113.94"), false, null) { status, _ -> failed = status }
                // Twenty seconds of sleep use up the read timeout while the lock is still held.
                Thread.sleep(20_000)
                waitFor { failed != null }
            }
            // After the lock is released, the backend may answer the stale request; the short
            // sleep lets any late callback run before the handler is restored.
            Thread.sleep(200)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(-1, failed)
        assertEquals(listOf<Throwable>(), crashes)
    }
}
