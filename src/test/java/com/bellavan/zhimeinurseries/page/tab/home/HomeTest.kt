/*
 * Checks HomeFragment inside a host activity, for a logged-in parent and with nobody logged in:
 * the school's header, banners and lists, the links each menu opens, how the evaluation menu
 * follows the backend's state, and the school picker with location handling. openHome adds the
 * fragment under tag "0" and waits until three parent courses are listed, which marks the first
 * load as done. Tests that open another page pause the host first, as that page covering the host
 * would, and resume it afterwards to see the reload.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.text
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.bean.WebConfigBean
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.custom_view.dialog.LoadingDialog
import com.bellavan.zhimeinurseries.page.WebActivity
import com.bellavan.zhimeinurseries.page.tab.mine.CourseListActivity
import com.bellavan.zhimeinurseries.page.tab.mine.LoginActivity
import com.bellavan.zhimeinurseries.page.tab.shop.CourseDetailActivity
import com.bellavan.zhimeinurseries.utils.DateTimeUtils
import com.bellavan.zhimeinurseries.utils.mmkv.LocationManager
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.stx.xhb.androidx.XBanner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.HomeState.Report
import server.HomeState.Result

/** The home tab (HomeFragment) and the change of school (SelectSchoolActivity). */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val server = TestBackend.server
    private lateinit var host: ActivityController<HostActivity>
    private lateinit var home: HomeFragment
    /**
     * Read through the controller each time, so it always gives the controller's current activity.
     */
    private val page get() = host.get()

    @Before
    fun reset() = TestBackend.reset()

    @After
    fun close() = Pages.closeAll()

    private fun openHome() {
        host = Pages.controller(HostActivity::class.java)
        home = HomeFragment()
        // commitNow attaches the fragment at once, so its requests start before the wait below.
        page.supportFragmentManager.beginTransaction().add(R.id.frameRootContent, home, "0").commitNow()
        waitFor { list(R.id.recyclerHome_parentCourse).count() == 3 }
    }

    private fun list(id: Int) = page.findViewById<RecyclerView>(id)
    /**
     * Banners are counted through the adapter of the banner's own ViewPager.
     */
    private fun banners() = page.findViewById<XBanner>(R.id.bannerHome).viewPager.adapter!!.count
    private fun openSelectSchool() = Pages.open(SelectSchoolActivity::class.java)
    /**
     * The page counts as loading while a LoadingDialog is among its fragments.
     */
    private fun SelectSchoolActivity.loading() = supportFragmentManager.fragments.any { it is LoadingDialog }

    @Test
    fun aLoggedInParentSeesTheSchoolsHomePage() {
        TestBackend.logIn()
        openHome()

        assertEquals("智美托育南山园", page.text(R.id.tvHome_location))
        assertEquals(2, banners())
        assertTrue(page.shown(R.id.consHome_info) && !page.shown(R.id.layoutHome_noLogin))
        // The greeting starts with the part of the day from DateTimeUtils, so the expected text
        // stays right at any hour.
        assertEquals("${DateTimeUtils.getDayStage()}好！小明妈妈", page.text(R.id.tvHome_user_info_title))
        // The seeded backend holds a report for this parent, so the menu offers the report.
        assertEquals(R.string.watch_report.resToString(), page.text(R.id.tvHome_evaluation))
        assertEquals(listOf("今日食谱", "入园提醒"), (0..1).map { list(R.id.recyclerHome_dailyInfo).text(it, R.id.tvItem_todayInfo_title) })
        val activities = list(R.id.recyclerHome_activity)
        // The first activity is already signed up by this parent and the second is not.
        assertEquals(listOf(R.string.already_sign_up, R.string.sign_up).map { it.resToString() }, (0..1).map { activities.text(it, R.id.tvItem_homeActivity_signUp) })
        assertEquals(R.string.have_sign_up_num.resToString("2"), activities.text(0, R.id.tvItem_homeActivity_signUpNum))
        assertEquals("亲子阅读启蒙", list(R.id.recyclerHome_parentCourse).text(0, R.id.tvItem_course_title))
        assertEquals("亲子音乐启蒙课", list(R.id.recyclerHome_childCourse).text(0, R.id.tvItem_course_title))
    }

    @Test
    fun withNobodyLoggedInTheNoLoginCardLeadsToLogin() {
        openHome()

        assertTrue(!page.shown(R.id.consHome_info) && page.shown(R.id.layoutHome_noLogin))
        assertEquals(2, banners())
        // With no login the first activity offers sign-up too, since no parent is known.
        assertEquals(R.string.sign_up.resToString(), list(R.id.recyclerHome_activity).text(0, R.id.tvItem_homeActivity_signUp))
        page.tapOn(R.id.tvNoLogin_login)
        started(page, LoginActivity::class.java)
    }

    @Test
    fun menusMoreLinksAndItemsOpenTheirPages() {
        TestBackend.logIn()
        openHome()

        for ((id, url) in listOf(
            R.id.ivHome_upReport to "parents/growthReport.html?", R.id.consHome_schoolFeed to "parents/gardenMenu.html?schoolid=15&",
            R.id.consHome_studyPlane to "parents/learnPlan.html?", R.id.consHome_menu_3 to "parents/everyDaily.html?page_top_shift=0&",
            R.id.tvHome_todayInfo_more to "parents/everyDaily.html?page_top_shift=0&", R.id.consHome_menu_4 to "parents/gardenIntro.html?schoolid=15&",
            R.id.tvHome_activity_more to "parents/activeList.html?schoolid=15&", R.id.recyclerHome_activity to "parents/activeDetail.html?activeid=32&"
        )) {
            // The activity list is checked through its second row, which opens activity 32.
            if (id == R.id.recyclerHome_activity) list(id).tapRow(1) else page.tapOn(id)
            assertEquals(url, started(page, WebActivity::class.java).getParcelableExtra<WebConfigBean>("key_web_config")!!.url)
        }
        // Each pair is the page type and the course type that CourseListActivity receives.
        for ((id, kind) in listOf(R.id.consHome_menu_2 to (1 to "0"), R.id.tvHome_parentCourse_more to (0 to "0"), R.id.tvHome_childCourse_more to (0 to "1"))) {
            page.tapOn(id)
            val intent = started(page, CourseListActivity::class.java)
            assertEquals(kind, intent.getIntExtra("key_course_page_type", -1) to intent.getStringExtra("key_course_type"))
        }
        // Each course opens its own detail.
        for (id in listOf(R.id.recyclerHome_parentCourse, R.id.recyclerHome_childCourse)) {
            list(id).tapRow(0)
            val detail = next(page, CourseDetailActivity::class.java)
            // The detail page must show the title of the very row that was tapped.
            waitFor { detail.text(R.id.tvCourseDetail_title) == list(id).text(0, R.id.tvItem_course_title) }
        }
    }

    @Test
    fun theEvaluationMenuFollowsTheStateAndReloadsOnShowAndAfterAnEvaluation() {
        TestBackend.logIn()
        // With no report for this parent, the menu leads to a new evaluation.
        server.state.home.reports.clear()
        openHome()
        assertEquals(R.string.evaluation.resToString(), page.text(R.id.tvHome_evaluation))
        page.tapOn(R.id.consHome_menu_1)
        started(page, EvaluationAgeActivity::class.java)

        // A result arrives while another tab shows.
        server.state.home.results.add(Result("1", "13800000000", server.state.home.exams[0], 3, 40))
        // Hiding and then showing the fragment reloads it, which picks up the new result.
        page.supportFragmentManager.beginTransaction().hide(home).commitNow()
        page.supportFragmentManager.beginTransaction().show(home).commitNow()
        waitFor { page.text(R.id.tvHome_evaluation) == R.string.evaluation_result.resToString() }
        page.tapOn(R.id.consHome_menu_1)
        started(page, EvaluationResultActivity::class.java)

        // The school observed the child meanwhile; the end of an evaluation brings Home up to date.
        server.state.home.reports.add(Report(telephone = "13800000000"))
        // The finish event is sent while the host is paused; the menu changes only after resume.
        host.pause()
        EventBean("evaluation_finish").sendEvent()
        host.resume()
        // With a report present as well, the menu offers the report again.
        waitFor { page.text(R.id.tvHome_evaluation) == R.string.watch_report.resToString() }
        page.tapOn(R.id.consHome_menu_1)
        started(page, WatchReportActivity::class.java)
    }

    @Test
    fun theEvaluationMenuWaitsForTheFirstLoad() {
        TestBackend.logIn()
        host = Pages.controller(HostActivity::class.java)
        home = HomeFragment()
        page.supportFragmentManager.beginTransaction().add(R.id.frameRootContent, home, "0").commitNow()
        // A tap before the first load finishes only shows the no-data notice.
        page.tapOn(R.id.consHome_menu_1)
        assertEquals(R.string.date_is_null.resToString(), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page).peekNextStartedActivity())
        waitFor { list(R.id.recyclerHome_parentCourse).count() == 3 }
        page.tapOn(R.id.consHome_menu_1)
        started(page, WatchReportActivity::class.java)
    }

    @Test
    fun theSchoolsNearestFirstAndThePickedOneReloadsHome() {
        TestBackend.logIn()
        LocationManager.saveBaseLocation(22.54, 113.95, "深圳市", "深圳市南山区科技园")
        openHome()
        page.tapOn(R.id.ivHome_location)
        // The host is paused while the picker covers it, so the reload is seen only on resume.
        host.pause()
        val select = next(page, SelectSchoolActivity::class.java)
        assertEquals("深圳市南山区科技园", select.text(R.id.tvSelectSchool_address))
        val schools = select.findViewById<RecyclerView>(R.id.recyclerSelectSchool)
        waitFor { schools.count() == 3 }
        // Schools are listed nearest first from the saved location, with distances in kilometres
        // to one decimal.
        assertEquals(listOf("智美托育南山园 1.6千米", "智美托育宝安园 7.0千米", "智美托育福田园 11.1千米"),
            (0..2).map { schools.text(it, R.id.tvItem_selectSchool_school) + " " + schools.text(it, R.id.tvItem_selectSchool_distance) })
        assertEquals("(营业时间：07:30-18:00 座机号码：0755-27001717)", schools.text(1, R.id.tvItem_selectSchool_desc))

        schools.tapRow(1)
        // Picking a row closes the picker and sets the home label at once, before any reload.
        assertTrue(select.isFinishing)
        assertEquals("智美托育宝安园", page.text(R.id.tvHome_location))
        // The choice is saved as school id "17".
        assertEquals("17", UserManager.getUserSelectSchoolId())
        host.resume()
        // After resume the picked school's home page loads, with three banners and no more link
        // for activities.
        waitFor { banners() == 3 }
        assertFalse(page.shown(R.id.tvHome_activity_more))
        assertEquals("午餐：胡萝卜虾仁饭、冬瓜排骨汤", list(R.id.recyclerHome_dailyInfo).text(0, R.id.tvItem_todayInfo_desc))
    }

    @Test
    fun withoutAnAddressTheSchoolPageAsksForAFixThenShowsFailedOrTheSchools() {
        val posted = Posted()
        // With no saved address, opening the picker sends location_start and shows that locating
        // is under way.
        val select = posted.during { openSelectSchool() }
        assertEquals(listOf("location_start"), posted.events)
        assertEquals(R.string.location_ing.resToString(), select.text(R.id.tvSelectSchool_address))
        assertTrue(select.loading())

        EventBean("location_finish", true).sendEvent()
        // A finish with no saved fix shows the failure text, and the loading ends.
        assertEquals(R.string.location_fail.resToString(), select.text(R.id.tvSelectSchool_address))
        waitFor { !select.loading() }
        LocationManager.saveBaseLocation(22.556, 113.884, "深圳市", "深圳市宝安区新安街道")
        // After a fix has been saved, the next finish shows its address and loads the schools,
        // nearest first.
        EventBean("location_finish", true).sendEvent()
        assertEquals("深圳市宝安区新安街道", select.text(R.id.tvSelectSchool_address))
        val schools = select.findViewById<RecyclerView>(R.id.recyclerSelectSchool)
        waitFor { schools.count() == 3 }
        assertEquals("智美托育宝安园", schools.text(0, R.id.tvItem_selectSchool_school))
    }

    @Test
    fun relocatingAsksForTheLocationPermission() {
        LocationManager.saveBaseLocation(22.54, 113.95, "深圳市", "深圳市南山区科技园")
        val select = openSelectSchool()
        select.tapOn(R.id.tvSelectSchool_location)
        val asked = shadowOf(select).lastRequestedPermission
        // Both coarse and fine location permissions are requested together.
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        // Denying both leads to a notice about the location permission.
        select.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        assertEquals(R.string.setting_address_permission.resToString(), ShadowToast.getTextOfLatestToast())

        shadowOf(select).grantPermissions(*asked.requestedPermissions)
        val posted = Posted()
        // Once granted, the same tap sends location_start and shows the loading dialog.
        posted.during { select.tapOn(R.id.tvSelectSchool_location) }
        assertEquals(listOf("location_start"), posted.events)
        assertTrue(select.loading())
    }
}
