/*
 * Checks the course detail page against the in-process TestBackend after logging in. For course
 * 101 it checks the title, subtitle, teacher and highlight texts, and that the play button starts
 * PlayVideoActivity with that course's full-video address. For course 102, which the test expects
 * to give no video, the same button still starts the player, but with an empty address.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.page.tab.shop.start
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineCourseDetailActivityTest {
    /**
     * Starts the page with the course id extra and blocks until the title is non-empty, so later
     * checks read loaded data rather than the empty layout.
     */
    private fun open(courseId: String) = start(MineCourseDetailActivity::class.java, "key_course_id" to courseId)
        .also { page -> waitFor { page.text(R.id.tvCourseDetail_title).isNotEmpty() } }

    @Test
    fun aCourseSignedUpForShowsItsDetailAndPlaysItsWholeVideoWhichOthersDoNotGive() {
        TestBackend.reset()
        TestBackend.logIn()
        val page = open("101")
        assertEquals(listOf("科学喂养与辅食添加", "6-36个月宝宝辅食添加的时间、顺序与搭配", "陈医生，儿童保健科主治医师", "辅食添加的信号、顺序与常见误区"),
            listOf(R.id.tvCourseDetail_title, R.id.tvCourseDetail_subTitle, R.id.tvCourseDetail_teacherIntroduce, R.id.tvCourseDetail_courseLight).map { page.text(it) })
        page.tapOn(R.id.ivCourseDetail_play)
        assertEquals(PlayVideoActivity::class.java.name to mapOf("key_play_video" to "http://127.0.0.1/video/course-101-full.mp4"), started(page))

        val other = open("102")
        other.tapOn(R.id.ivCourseDetail_play)
        assertEquals(PlayVideoActivity::class.java.name to mapOf("key_play_video" to ""), started(other))
    }
}
