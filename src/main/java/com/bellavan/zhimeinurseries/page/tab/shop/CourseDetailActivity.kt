/*
 * Shows one course's details, fetched by the course id passed in the intent, and lets the user
 * play its video, toggle a collection star and open the sign-up page. begin sends the signed
 * detail request and stores the response in mCourseDetailData. setCourseInfo, the click handlers
 * and the event handler all read that object, and some of them update it. The layout takes a
 * video-course form (play button, prices, sign-up count) or a plain form (difficulty rating, study
 * count). A sign_up_course_success event marks the course as signed locally and relabels the
 * button without a new request.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.BannerBean
import com.bellavan.zhimeinurseries.bean.response.CourseDetailResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.openSignUpCoursePage
import com.bellavan.zhimeinurseries.utils.playVideo
import com.bellavan.zhimeinurseries.utils.resToString
import com.stx.xhb.androidx.XBanner

class CourseDetailActivity : BaseNetworkActivity() {

    /**
     * Set only from a non-null detail response; is_sign and is_collect are later changed in place
     * so the views stay in step without refetching.
     */
    private lateinit var mCourseDetailData: CourseDetailResponse

    // Course states in which signing up is no longer possible
    private val noSignUpArray = listOf("课程进行中", "课程已结束")

    override val title: String get() {
        return resToString(R.string.course_detail)
    }

    override val layoutId: Int get() {
        return R.layout.act_course_detail
    }

    override fun begin() {
        registerEvent()
        // The sign is computed over the same timestamp and course_id pairs that are sent, so both
        // must go into signPair and into the parameter array; a missing intent extra becomes an
        // empty course id.
        val timestamp = timestampPair()
        val courseId = "course_id" to intent.getStringExtra(C.Key.KEY_COURSE_ID).orEmpty()
        val sign = signPair(mapOf(timestamp, courseId))
        requestDataApi<CourseDetailResponse?>("getCourseDetail", arrayOf(timestamp, courseId, sign), response = {
            // On a null response mCourseDetailData stays uninitialized and none of the views are
            // filled. The collect and sign-up clicks check for this before reading the data.
            it ?: return@requestDataApi
            mCourseDetailData = it
            setCourseInfo()
        })
    }

    override fun setViewListener(): List<View> = listOf(
        findViewById<ImageView>(R.id.ivCourseDetail_play), findViewById<ImageView>(R.id.ivCourseDetail_collection), findViewById<TextView>(R.id.tvCourseDetail_signUp)
    )

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.ivCourseDetail_play -> {
                // The full video is preferred; when course_video is null or blank,
                // part_course_video is played instead.
                val videoUrl = if (mCourseDetailData.course_video.isNullOrBlank()) {
                    mCourseDetailData.part_course_video
                } else mCourseDetailData.course_video
                playVideo(videoUrl)
            }

            R.id.ivCourseDetail_collection -> if (::mCourseDetailData.isInitialized) collect()


            R.id.tvCourseDetail_signUp -> {
                if (!::mCourseDetailData.isInitialized) return
                // A course that is already signed, or whose status is in noSignUpArray, ends the
                // click without opening the sign-up page.
                if (mCourseDetailData.is_sign == 1) return
                if (alreadyOver()) return
                openSignUpCoursePage(mCourseDetailData.course_id)
            }
        }
    }

    override fun onEventBus(data: EventBean) {
        when (data.msg) {
            "sign_up_course_success" -> {
                // Updated locally so that a later sign-up click is stopped by the is_sign check.
                mCourseDetailData.is_sign = 1
                findViewById<TextView>(R.id.tvCourseDetail_signUp).text = resToString(R.string.already_sign_up)
            }
        }
    }

    private fun setCourseInfo() {
        mCourseDetailData.apply {
            // The logo is appended after the banner images, so it shows as the last slide; this
            // changes the response's own list.
            banner.add(logo)
            C.setBanner(
                findViewById<XBanner>(R.id.bannerCourseDetail_cover), true, banner.map { BannerBean(it, 0, 0L) }, true
            )
            if (is_video_course == 1) {
                findViewById<ImageView>(R.id.ivCourseDetail_play).visibility = View.VISIBLE
                // When can_watch_ahead is 1, the mask and a preview label built from
                // watch_video_minutes are shown, e.g. 5 fills try_listen_minutes_ with "5".
                if (can_watch_ahead == 1) {
                    findViewById<View>(R.id.maskCourseDetail).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCourseDetail_tryListen).apply {
                        visibility = View.VISIBLE
                        text = resToString(R.string.try_listen_minutes_, watch_video_minutes.toString())
                    }
                } else {
                    findViewById<TextView>(R.id.tvCourseDetail_tryListen).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvCourseDetail_price).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCourseDetail_signUpNum).visibility = View.VISIBLE
                findViewById<TextView>(R.id.signUpFee).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCourseDetail_amount).visibility = View.VISIBLE

                // Video courses hide the difficulty and study-count widgets that the other branch
                // fills.
                findViewById<TextView>(R.id.tvCourseDetail_difficulty).visibility = View.GONE
                findViewById<RatingBar>(R.id.ratingCourseDetail_difficulty).visibility = View.GONE
                findViewById<TextView>(R.id.tvCourseDetail_studyNum).visibility = View.GONE

                findViewById<TextView>(R.id.tvCourseDetail_price).text = resToString(R.string.price_, price.toString())
                // Differing prices show the original struck through, e.g. price 99 and
                // original_price 199 show 199 crossed out beside 99; equal prices hide it.
                if (original_price != price) {
                    findViewById<TextView>(R.id.tvCourseDetail_oldPrice).apply {
                        visibility = View.VISIBLE
                        text = resToString(R.string.price_, original_price.toString())
                        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                } else {
                    findViewById<TextView>(R.id.tvCourseDetail_oldPrice).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvCourseDetail_signUpNum).text =
                    resToString(R.string.have_sign_up_num, learn_or_apply_num.toString())

                findViewById<TextView>(R.id.tvCourseDetail_amount).text = resToString(R.string.price_, price.toString())
            } else {
                findViewById<ImageView>(R.id.ivCourseDetail_play).visibility = View.GONE
                findViewById<TextView>(R.id.tvCourseDetail_tryListen).visibility = View.GONE

                // Non-video courses show the star rating from difficulty_star and the study count,
                // and hide the play and preview views.
                findViewById<RatingBar>(R.id.ratingCourseDetail_difficulty).rating = difficulty_star.toFloat()
                findViewById<TextView>(R.id.tvCourseDetail_studyNum).text =
                    resToString(R.string.have_study_num_, learn_num.toString())
            }
            findViewById<TextView>(R.id.tvCourseDetail_title).text = title
            findViewById<TextView>(R.id.tvCourseDetail_subTitle).text = desc

            showCollectionStatus()

            // A blank teacher description shows the empty_content placeholder instead of an empty
            // view.
            findViewById<TextView>(R.id.tvCourseDetail_teacherIntroduce).text = if (teacher_desc.isBlank()) {
                resToString(R.string.empty_content)
            } else teacher_desc
            findViewById<TextView>(R.id.tvCourseDetail_courseLight).text = detail

            // Label priority: any non-zero is_sign shows already signed; otherwise a closed status
            // shows the status text itself; otherwise sign up now. For example, is_sign 0 with a
            // status in noSignUpArray shows that status.
            findViewById<TextView>(R.id.tvCourseDetail_signUp).text = if (is_sign != 0) {
                resToString(R.string.already_sign_up)
            } else if (alreadyOver()) {
                course_status_text
            } else resToString(R.string.sign_up_now)
        }
    }

    /**
     * True only when the status text exactly equals an entry of noSignUpArray.
     */
    private fun alreadyOver(): Boolean {
        return noSignUpArray.contains(mCourseDetailData.course_status_text)
    }

    private fun showCollectionStatus() {
        // Orange star when is_collect is 1, gray for any other value.
        findViewById<ImageView>(R.id.ivCourseDetail_collection).setImageResource(
            if (mCourseDetailData.is_collect == 1) R.drawable.icon_star_org
            else R.drawable.icon_star_gray
        )
    }

    /**
     * The request does not say which state is wanted, so the local flag is flipped only after a
     * non-null response, whose text is toasted before the star is redrawn.
     */
    private fun collect() {
        val timestamp = timestampPair()
        val courseId = "course_id" to mCourseDetailData.course_id.toString()
        val sign = signPair(mapOf(timestamp, courseId))
        requestApi("collectCourse", arrayOf(timestamp, courseId, sign), response = {
            it ?: return@requestApi
            AppToast.toast(it)
            if (mCourseDetailData.is_collect == 1) {
                mCourseDetailData.is_collect = 0
            } else mCourseDetailData.is_collect = 1
            showCollectionStatus()
        })
    }

}
