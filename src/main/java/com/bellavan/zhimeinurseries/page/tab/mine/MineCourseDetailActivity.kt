/*
 * Requests one course's details with a signed set of parameters, keeps the response, then fills
 * the cover banner and text views from it. The play button plays the stored course video, but only
 * after a response has arrived.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.view.View
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.BannerBean
import com.bellavan.zhimeinurseries.bean.response.CourseDetailResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.playVideo
import com.bellavan.zhimeinurseries.utils.resToString
import kotlinx.android.synthetic.main.act_mine_course_detail.*

class MineCourseDetailActivity : BaseNetworkActivity() {

    override val title = resToString(R.string.course_detail)
    override val layoutId = R.layout.act_mine_course_detail

    // Assigned only when a non-null response arrives, so it stays uninitialized if the request
    // fails or returns null.
    private lateinit var mCourseDetailData: CourseDetailResponse

    override fun begin() {
        val timestampPair = timestampPair()
        // A missing course id extra is sent as an empty string rather than null.
        val courseIdPair = "course_id" to intent.getStringExtra(C.Key.KEY_COURSE_ID).orEmpty()
        // The sign covers only the timestamp and course id pairs, and the same pair objects are
        // sent, so signed and sent values match.
        val signPair = signPair(mapOf(timestampPair, courseIdPair))

        // Only the success callback is passed; the other optional arguments keep their defaults
        requestDataApi("getCourseDetail", arrayOf(timestampPair, courseIdPair, signPair), response = { data: CourseDetailResponse? ->
            if (data != null) {
                mCourseDetailData = data
                setCourseInfo()
            }
        })
    }

    override fun setViewListener(): List<View> = listOf(ivCourseDetail_play)

    override fun onViewClicked(id: Int) {
        when (id) {
            // Without this check, a tap before data loads would throw
            // UninitializedPropertyAccessException.
            R.id.ivCourseDetail_play -> if (::mCourseDetailData.isInitialized) {
                playVideo(mCourseDetailData.course_video)
            }
        }
    }

    private fun setCourseInfo() {
        // Each banner string becomes a BannerBean with 0 and 0L as its other two fields.
        C.setBanner(bannerCourseDetail_cover, true, mCourseDetailData.banner.map {
            BannerBean(it, 0, 0L)
        }, true)
        tvCourseDetail_title.text = mCourseDetailData.title
        tvCourseDetail_subTitle.text = mCourseDetailData.desc
        tvCourseDetail_teacherIntroduce.text = mCourseDetailData.teacher_desc
        tvCourseDetail_courseLight.text = mCourseDetailData.detail
    }
}
