/*
 * Tests the course detail and sign-up pages against the backend for a logged-in account. open
 * starts a page with key_course_id and waits until a given text view is non-empty, taking that as
 * the sign that the course loaded; detail and signUp name that view for each page. The courses
 * used are 201 (priced, with a playable trial), 202 (free), 203 (whose sign-up button starts
 * nothing), 999 (which the backend does not have) and no id at all. Results are read back from
 * shopState: collected courses, orders and the course's apply_num.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.app.Activity
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.text
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.bean.response.CreateOrderResponse
import com.bellavan.zhimeinurseries.page.tab.mine.PlayVideoActivity
import com.bellavan.zhimeinurseries.utils.resToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourseActivitiesTest {
    @Before
    fun reset() {
        TestBackend.reset()
        TestBackend.logIn()
    }

    private fun <T : Activity> open(page: Class<T>, courseId: String, loaded: Int): T =
        start(page, "key_course_id" to courseId).also { waitFor { it.text(loaded).isNotEmpty() } }

    private fun detail(courseId: String) = open(CourseDetailActivity::class.java, courseId, R.id.tvCourseDetail_title)

    private fun signUp(courseId: String) = open(SignUpCourseActivity::class.java, courseId, R.id.tvItem_cart_name)

    @Test
    fun videoCourseShowsItsPriceTrialAndCollectStarAndOpensSignUp() {
        val page = detail("201")
        // The current and old prices are shown to two decimals, and the trial label is
        // try_listen_minutes_ filled in with "3".
        assertEquals(listOf("¥199.00", "¥299.00", R.string.try_listen_minutes_.resToString("3"), R.string.sign_up_now.resToString()),
            listOf(R.id.tvCourseDetail_price, R.id.tvCourseDetail_oldPrice, R.id.tvCourseDetail_tryListen, R.id.tvCourseDetail_signUp).map { page.text(it) })

        page.tapOn(R.id.ivCourseDetail_play)
        val play = shadowOf(page).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        // Playing passes the trial video URL to PlayVideoActivity under key_play_video.
        assertEquals("http://127.0.0.1/video/course_201_part.mp4", play.getStringExtra("key_play_video"))

        page.tapOn(R.id.ivCourseDetail_collection)
        waitForToast("收藏成功")
        // The newly collected course 201 is placed before the 202 that was already there.
        assertEquals(listOf(202, 201), shopState.collectedCourses["13800000000"])

        page.tapOn(R.id.tvCourseDetail_signUp)
        // The sign-up button passes the course id on under key_course_id.
        assertEquals("201", shadowOf(page).nextStartedActivity.getStringExtra("key_course_id"))
    }

    @Test
    fun aCourseThatIsOverCannotBeSignedUpFor() {
        val page = detail("203")
        assertEquals("课程已结束", page.text(R.id.tvCourseDetail_signUp))
        page.tapOn(R.id.tvCourseDetail_signUp)
        // A null next activity shows that the tap on a finished course started nothing.
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun freeSignUpRefusesMissingFieldsThenSignsUpAndTheDetailShowsIt() {
        // The detail page is kept open so that, after signing up, the test can see its button
        // change to already_sign_up.
        val course = detail("202")
        val page = signUp("202")
        assertEquals(listOf("¥0.00", "合计：¥0.00"), listOf(R.id.tvItem_cart_price, R.id.tvSignUpCourse_total).map { page.text(it) })
        // Each fill is paired with the toast the attempt must show; the third fill argument is the
        // contact, and the middle flag changes which check is reached.
        for ((fields, message) in listOf(
            Triple("", false, "") to R.string.please_input_real_name,
            Triple("张小米", false, "") to R.string.please_select_baby_birthday,
            Triple("张小米", true, "") to R.string.please_input_your_contact_way
        )) {
            page.fill(fields.first, fields.second, fields.third)
            assertEquals(message.resToString(), ShadowToast.getTextOfLatestToast())
        }
        page.fill("张小米", false, "13800000000")
        waitForToast(R.string.sign_up_course_success.resToString())
        assertTrue(page.isFinishing)
        assertEquals(R.string.already_sign_up.resToString(), course.text(R.id.tvCourseDetail_signUp))
        val order = shopState.orders.last()
        // A free sign-up stores an order with status 4 carrying the child's name and birth date,
        // and the course's apply_num becomes 13.
        assertEquals(listOf<Any>(4, "张小米", "2021-05-20", 13), listOf(order.order_status, order.sign_up!!.child_name, order.sign_up!!.child_birth, shopState.course("202").apply_num))

        // Signed up now: the sign-up page is refused and closes.
        val again = start(SignUpCourseActivity::class.java, "key_course_id" to "202")
        waitForToast("您已报名该课程")
        assertTrue(again.isFinishing)
    }

    @Test
    fun paidSignUpOpensPayWithTheOrderWaitingForPay() {
        val page = signUp("201")
        page.fill("张小米", true, "13800000000")
        waitFor { page.isFinishing }
        val order = shopState.orders.last()
        // The paid course creates an order with status 1 instead of 4.
        assertEquals(1, order.order_status)
        val pay = shadowOf(page).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        // PayActivity receives the new order number with the amount "199.00" under key_order_data.
        assertEquals(CreateOrderResponse(order.order_no, "199.00"), pay.getParcelableExtra<CreateOrderResponse>("key_order_data"))
    }

    @Test
    fun tapsOnACourseThatDidNotLoadAndASignUpWithoutACourseDoNothing() {
        val page = start(CourseDetailActivity::class.java, "key_course_id" to "999")
        waitForToast("课程不存在")
        page.tapOn(R.id.ivCourseDetail_collection)
        // The collect tap on a course that failed to load leaves the collected list as it was.
        assertEquals(listOf(202), shopState.collectedCourses["13800000000"])

        val orders = shopState.orders.size
        // The sign-up page is started without key_course_id; filling it in must create no order.
        start(SignUpCourseActivity::class.java).fill("张小米", true, "13800000000")
        assertEquals(orders, shopState.orders.size)
    }
}
