/*
 * Holds app-wide constants: web page paths, paging and image limits, result and request codes, and
 * extra keys. It also holds small helpers. setBanner fills an XBanner from banner data and sets up
 * its image loader and click listener on first setup only. The other helpers format an address,
 * wrap a string as a plain-text request body, read the app's version name and map an attendance
 * type to a color.
 */
package com.bellavan.zhimeinurseries.utils

import android.view.View
import android.widget.ImageView

import com.bellavan.zhimeinurseries.MyApp
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.BannerBean
import com.stx.xhb.androidx.XBanner

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object C {
    /**
     * The page paths are relative. Those ending in '=', '?' or '&' are written so a query value
     * can be appended directly.
     */
    object H5 {
        const val PRIVATE_POLICY = "teacher/privacy.html"
        const val REGISTER_AGREEMENTS = "teacher/register.html"

        /**
         * Base for the relative paths above. They have no leading slash because this base ends
         * with one.
         */
        const val HOST = "https://app.nurseries.example/h5/html/"

        const val SCHOOL_FEED = "parents/gardenMenu.html?schoolid="
        const val DAILY_REPORT =
            "parents/everyDaily.html?page_top_shift=0&"    //每日观察
        const val STUDY_PLANE =
            "parents/learnPlan.html?"
        const val UP_REPORT = "parents/growthReport.html?"
        const val SCHOOL_INTRODUCE = "parents/gardenIntro.html?schoolid="
        const val ACTIVITY_LIST = "parents/activeList.html?schoolid="
        const val ACTIVITY_DETAIL = "parents/activeDetail.html?activeid="
        const val SERVICE_AGREEMENT = "parents/service.html?"
    }

    const val PAGE_SIZE = 10
    const val LIMIT_IMAGE_SIZE = 9

    fun formatAddress(
        province: String,
        city: String,
        area: String,
        address: String
    ): String {
        // Parts are joined with single spaces, so an empty part leaves a double space: "A", "",
        // "C", "D" gives "A  C D".
        return "$province $city $area $address"
    }

    fun setBanner(
        banner: XBanner,
        isInit: Boolean,
        data: List<BannerBean>?,
        fitCenter: Boolean = false,
        needRadius: Boolean = false,
        onBannerClick: ((bannerBean: BannerBean) -> Unit)? = null
    ) {
        // Null or empty data hides the banner and returns before any data or listener is set.
        if (data.isNullOrEmpty()) {
            banner.setVisibility(View.GONE)
            return
        }
        banner.setBannerData(data)
        // The loader and click listener are set only when isInit is true. Later calls with new
        // data keep those from the first call, including that call's fitCenter, needRadius and
        // onBannerClick.
        if (isInit) {
            banner.loadImage { _, model, view, _ ->
                if (fitCenter) (view as ImageView).scaleType =
                    ImageView.ScaleType.FIT_CENTER
                if (needRadius) {
                    GlideUtils.radius(
                        (model as BannerBean).logo, 12, view as ImageView
                    )
                } else {
                    GlideUtils.simpleLoadImage((model as BannerBean).logo, view as ImageView)
                }
            }
            banner.setOnItemClickListener { _, model, _, _ ->
                onBannerClick?.invoke(model as BannerBean)
            }
        }
    }

    object Code {
        const val RESULT_CODE_SELECT_ADDRESS = 12
        const val RESULT_CODE_EDIT_ADDRESS = 11
        const val RESULT_CODE_ADD_ADDRESS = 10
        const val RESULT_CODE_DELETE_ORDER = 100
        const val RESULT_CODE_EVALUATION_FINISH = 200

        const val REQUEST_SELECT_PHOTO = 10
    }

    object Key {
        const val KEY_SELECT_EXAM_ID = "key_select_exam_id"
        const val KEY_SELECT_AGE_ID = "key_select_age_id"
        const val KEY_SELECT_AREA_DATA = "key_select_area_data"
        const val KEY_SELECT_AREA_ID = "key_select_area_id"

        const val KEY_COURSE_TYPE = "key_course_type"
        const val KEY_PLAY_VIDEO = "key_play_video"
        const val KEY_COURSE_ID = "key_course_id"
        const val KEY_COLLECTION_TYPE = "key_collection_type"
        const val KEY_HEALTH_MSG_ID = "key_health_msg_id"
        const val KEY_ACTIVITY_ID = "key_activity_id"

        const val KEY_ADDRESS_ID = "key_address_id"
        const val KEY_ADDRESS = "key_address"

        const val KEY_ORDER_AMOUNT = "key_order_amount"
        const val KEY_ORDER_DATA = "key_order_data"

        const val KEY_UPDATE_DATA = "key_update_data"

        const val KEY_COUPON_ID = "key_coupon_id"

        const val KEY_CART_LIST = "key_cart_list"
        const val KEY_CART_TYPE = "key_cart_type"
        const val KEY_COURSE_PAGE_TYPE = "key_course_page_type"

        const val KEY_ORDER_ID = "key_order_id"
        const val KEY_COURSE_DATA = "key_course_data"
        const val KEY_LOGO_LIST = "key_logo_list"
        const val KEY_GOODS_ID = "key_goods_id"

        const val KEY_EVALUATION_ANSWER_ID = "key_evaluation_answer_id"
        const val KEY_EVALUATION_QUESTION_LIST = "key_evaluation_question_list"

        const val KEY_WEB_CONFIG = "key_web_config"
    }

    fun toRequestBody(value: String): RequestBody {
        // Encodes the string as a body with media type text/plain. toMediaTypeOrNull returns null
        // only for a type it can't parse, and this fixed type parses.
        return value.toRequestBody("text/plain".toMediaTypeOrNull())
    }

    fun getVersionName(): String {
        val context = MyApp.instance
        val packageManager = context.packageManager
        // Flags 0 asks the package manager for the app's own package info with no extra data.
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        return packageInfo.versionName
    }

    /**
     * Types 1 to 4 map to the org, blue, yellow and green color resources, and any other type,
     * including 0, gets white. The result is a resource id, not a color value.
     */
    fun getAttendanceColor(type: Int) = when (type) {
        1 -> R.color.org
        2 -> R.color.blue
        3 -> R.color.yellow
        4 -> R.color.green
        else -> R.color.white
    }

}
