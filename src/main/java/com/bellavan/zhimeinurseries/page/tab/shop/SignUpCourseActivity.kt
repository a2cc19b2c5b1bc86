/*
 * Loads the sign-up details of one course, shows them, collects the child's name, birthday,
 * contact and an optional remark, and submits a signed sign-up request. The course id arrives in
 * the intent and is read in begin, which then loads the page data. The reply is kept in mPageData,
 * which showCourseInfo and sureSignUp both read. After a successful sign-up, a course priced
 * "0.00" ends with a success toast and event. Any other price opens PayActivity with the returned
 * order and a one-item goods list.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.view.View
import com.bellavan.datepicker.CustomDatePicker
import com.bellavan.datepicker.DateFormatUtils
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.BaseOrderGoodsBean
import com.bellavan.zhimeinurseries.bean.CourseSignUpBean
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.CreateOrderResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import kotlinx.android.synthetic.main.act_sign_up_course.*

class SignUpCourseActivity : BaseNetworkActivity(), CustomDatePicker.Callback {

    override val title: String = resToString(R.string.sign_up_payment)

    override val layoutId: Int = R.layout.act_sign_up_course

    // Null until the page-data request returns a body; sureSignUp does nothing while it is null.
    private var mPageData: CourseSignUpBean? = null

    private var mCourseId = ""

    override fun begin() {
        // Without a course id extra, begin returns before any request, so mPageData stays null and
        // the submit button has no effect.
        mCourseId = intent.getStringExtra(C.Key.KEY_COURSE_ID) ?: return
        getPageData()
    }

    override fun setViewListener(): List<View> = listOf(
        tvSignUpCourse_babyBirDay,
        tvSignUpCourse_sure
    )

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.tvSignUpCourse_sure -> sureSignUp()
            R.id.tvSignUpCourse_babyBirDay -> {
                // The string passed here is the date the picker is shown with; the allowed range
                // is set when the picker is built.
                mDatePicker.show("2021-01-01")
            }
        }
    }

    // Quantity is always one, so the unit price, subtotal and total all show the same value. For
    // example, a price of "99.00" fills all three labels through their format strings.
    private fun showCourseInfo() {
        mPageData?.let {
            GlideUtils.radius(it.logo, 5, ivItem_cart_logo)
            tvItem_cart_name.text = it.title
            tvItem_cart_rule.text = it.desc
            tvItem_cart_price.text = resToString(R.string.price_, it.price)
            tvItem_cart_num.text = "x 1"
            tvSignUpCourse_price.text = resToString(R.string.price_, it.price)
            tvSignUpCourse_smallTotal.text = resToString(R.string.small_total_amount_, it.price)
            tvSignUpCourse_total.text = resToString(R.string.total_price_, it.price)
        }
    }

    // Built lazily on the first birthday click, so the range ends at the time of that first click,
    // not at activity start; the range starts at 1990-01-01.
    private val mDatePicker: CustomDatePicker by lazy {
        val beginTime = DateFormatUtils.str2Long("1990-01-01", false)
        val endTime = System.currentTimeMillis()
        CustomDatePicker(this, this, beginTime, endTime).apply {
            setCanShowAnim(false)
            setCanShowPreciseTime(false)
            setCancelable(false)
            setScrollLoop(false)
        }
    }

    override fun onTimeSelected(timestamp: Long) {
        // The selected date is written back as text, and sureSignUp later reads that text as
        // child_birth.
        tvSignUpCourse_babyBirDay.text = DateFormatUtils.long2Str(timestamp, false)
    }

    private fun getPageData() {
        val courseIdPair = Pair("course_id", mCourseId)
        val schoolIdPair = Pair("school_id", UserManager.getUserSchoolId())
        val timePair = timestampPair()
        // The signature is computed over all request parameters
        val signature = signPair(mapOf(courseIdPair, schoolIdPair, timePair))
        // The signature pair is appended after the pairs it covers, so the sent values match the
        // signed ones.
        requestDataApi(
            "signUpCoursePageData", arrayOf(
            courseIdPair,
            schoolIdPair,
            timePair,
            signature),
            response = { it: CourseSignUpBean? ->
                if (it == null) {
                    // A response with no body closes the page, as a failed request does, so the
                    // form is never shown without course data.
                    AppToast.toast(resToString(R.string.data_error))
                    finish()
                } else {
                    mPageData = it
                    showCourseInfo()
                }
            },
            onFail = { _, _ -> finish() }
        )
    }

    private fun sureSignUp() {
        // Nothing to sign up for until the course has come.
        mPageData ?: return
        // Fields are checked in screen order, and only the first blank one is reported before
        // returning.
        val babyName = etSignUpCourse_babyName.text.toString()
        if (babyName.isBlank()) {
            AppToast.toast(resToString(R.string.please_input_real_name))
            return
        }

        val birthday = tvSignUpCourse_babyBirDay.text.toString()
        if (birthday.isBlank()) {
            AppToast.toast(resToString(R.string.please_select_baby_birthday))
            return
        }

        val contact = etSignUpCourse_contactWay.text.toString()
        if (contact.isBlank()) {
            AppToast.toast(resToString(R.string.please_input_your_contact_way))
            return
        }

        val timePair = timestampPair()
        // Takes the course id from the loaded page data rather than from the intent value.
        val courseIdPair = Pair("course_id", mPageData!!.course_id)
        val schoolIdPair = Pair("school_id", UserManager.getUserSchoolId())
        val namePair = Pair("child_name", babyName)
        val birthPair = Pair("child_birth", birthday)
        val telPair = Pair("telephone", contact)
        val remark = etSignUpCourse_remark.text.toString()
        // The remark is optional, and an empty remark is still sent and included in the signature.
        val remarkPair = Pair("remark", remark)
        // The signature is computed over all request parameters
        val signature = signPair(
            mapOf(timePair, courseIdPair, schoolIdPair, namePair, birthPair, telPair, remarkPair)
        )

        requestDataApi(
            "signUpCourse", arrayOf(
            timePair,
            courseIdPair,
            schoolIdPair,
            namePair,
            birthPair,
            telPair,
            remarkPair,
            signature),
            response = { it: CreateOrderResponse? ->
                if (it != null) {
                    // Free courses are found by exact string match; any other price text, such as
                    // "12.50", takes the payment branch.
                    if (mPageData!!.price == "0.00") {
                        AppToast.toast(resToString(R.string.sign_up_course_success))
                        EventBean("sign_up_course_success").sendEvent()
                        finish()
                    } else {
                        // The goods list repeats the page data with quantity "1", matching the "x
                        // 1" shown in the course card.
                        val data = arrayListOf(
                            BaseOrderGoodsBean(
                                mPageData!!.logo,
                                mPageData!!.title,
                                "1",
                                mPageData!!.price,
                                mPageData!!.desc,
                            )
                        )
                        // The page finishes after opening payment, so leaving the payment screen
                        // does not come back to this form.
                        openActivity(PayActivity::class.java, Pair("key_order_data", it), Pair("key_cart_list", data))
                        finish()
                    }
                }
            }
        )
    }

}
