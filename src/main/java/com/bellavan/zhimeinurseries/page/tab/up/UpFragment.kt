/*
 * Shows a tab page with the user's profile, a health-care message list and a school activity list,
 * and uploads a health report picked through a dialog. Page data is fetched by loadPageData when
 * the fragment is shown again or when the "submit_instruction" event arrives. A successful fetch
 * stores the response and sets mIsLogin. A failure whose message is the no-login text clears
 * mIsLogin. In both cases setUserInfo, setHealthCare and setSchoolActivity then redraw from that
 * shared state. For uploads, a click creates UploadHealthReportDialog, picked images are forwarded
 * to it through onHealthReportPicSelected, and its callback onUploadHealthReport sends a multipart
 * request on an IO coroutine before returning to the main thread to report the result.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.net.Uri
import android.view.View

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.UpPageDataResponse
import com.bellavan.zhimeinurseries.custom_view.dialog.UploadHealthReportDialog
import com.bellavan.zhimeinurseries.page.base.BaseNetWorkFragment
import com.bellavan.zhimeinurseries.page.tab.home.WatchReportActivity
import com.bellavan.zhimeinurseries.page.tab.mine.LoginActivity
import com.bellavan.zhimeinurseries.page.tab.up.adapter.UpActivityAdapter
import com.bellavan.zhimeinurseries.page.tab.up.adapter.UpHealthCareAdapter
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.encryptFromMap
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.openH5WithUrl
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import com.bellavan.zhimeinurseries.utils.toJSON
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.network.RetrofitUtils

import java.io.File

import kotlinx.android.synthetic.main.frag_up.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UpFragment : BaseNetWorkFragment(), UploadHealthReportDialog.OnUploadHealthReportListener {

    override val layoutId: Int = R.layout.frag_up
    private val mHealthCareAdapter by lazy { UpHealthCareAdapter() }
    private val mSchoolActivityAdapter by lazy { UpActivityAdapter() }
    /**
     * Stays uninitialized until the first successful fetch, so every reader checks isInitialized,
     * because the no-login path can redraw before any data has arrived.
     */
    private lateinit var mPageData: UpPageDataResponse
    /**
     * Becomes false only on a no-login failure; while false, setUserInfo shows the logged-out
     * panel even if an older mPageData is still held.
     */
    private var mIsLogin: Boolean = true
    /**
     * Kept so that picked images can reach the open dialog and so the dialog can be closed after a
     * successful upload.
     */
    var mUploadHealthReportDialog: UploadHealthReportDialog? = null
    /**
     * Passed to requestDataApi and cleared by the first callback of either kind, so only the first
     * request is made with true.
     */
    private var isFirstLoadPageData = true


    override fun begin() {
        registerEvent()
        resizeView()
        recyclerUp_healthCare.setLinearLayoutManager()
        recyclerUp_healthCare.adapter = mHealthCareAdapter
        mHealthCareAdapter.setEmptyView()
        recyclerUp_schoolActivity.setLinearLayoutManager()
        recyclerUp_schoolActivity.adapter = mSchoolActivityAdapter
        mSchoolActivityAdapter.setEmptyView()
    }

    /**
     * The sign is computed from a map holding only the timestamp pair, and the same timestamp
     * string is sent beside it.
     */
    private fun loadPageData() {
        val timePair = "timestamp" to System.currentTimeMillis().toString()
        requestDataApi(
            "getUpPageData",
            arrayOf(timePair, "sign" to hashMapOf(timePair).encryptFromMap()), isFirstLoadPageData, { data: UpPageDataResponse? ->
                isFirstLoadPageData = false
                // A success callback with null data leaves both the views and mPageData unchanged.
                data?.let {
                    mPageData = it
                    mIsLogin = true
                    setUserInfo()
                    setHealthCare()
                    setSchoolActivity()
                }
            }, { _, msg ->
                isFirstLoadPageData = false
                // Only a failure whose message equals the no_login string changes the page; any
                // other failure keeps the previous state on screen.
                if (msg == resToString(R.string.no_login)) {
                    mIsLogin = false
                    setUserInfo()
                    setHealthCare()
                    setSchoolActivity()
                }
            }
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Runs on every change from hidden to shown, so the page is refetched each time the tab is
        // shown again.
        if (!hidden) loadPageData()
    }

    override fun setViewListener(): List<View> {
        mHealthCareAdapter.setOnItemClickListener { adapter, _, position ->
            if (position < adapter.data.size) {
                activity.openActivity(
                    HealthCareDetailActivity::class.java,
                    C.Key.KEY_HEALTH_MSG_ID to mHealthCareAdapter.data[position].health_msg_id.toString()
                )
            }
        }
        mSchoolActivityAdapter.setOnItemClickListener { adapter, _, position ->
            if (position < adapter.data.size) {
                activity.openActivity(
                    ActivityDetailActivity::class.java,
                    C.Key.KEY_ACTIVITY_ID to mSchoolActivityAdapter.data[position].activity_id.toString()
                )
            }
        }
        // Each returned view has its id handled in onViewClicked below.
        return listOf(tvUp_login, tvUp_report, tvUp_up, ivUp_study, ivUp_online, ivUp_health, tvUp_healthCare_more)
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.tvUp_login -> activity.openActivity(LoginActivity::class.java)
            R.id.ivUp_health -> {
                // Uses the stored login state from UserManager rather than mIsLogin, which only
                // reflects the last page fetch.
                if (!UserManager.isLogin()) {
                    AppToast.toast(resToString(R.string.you_are_not_login))
                    return
                }
                // Every click builds a new dialog and replaces the reference, so later picks and
                // dismissals go only to the newest dialog.
                mUploadHealthReportDialog = UploadHealthReportDialog(this)
                mUploadHealthReportDialog!!.show(childFragmentManager)
            }
            R.id.tvUp_healthCare_more -> activity.openActivity(HealthCareListActivity::class.java)
            R.id.tvUp_report -> activity.openActivity(DailyLogActivity::class.java)
            R.id.ivUp_study -> {
                activity.openH5WithUrl(C.H5.STUDY_PLANE, resToString(R.string.study_plane))
            }
            R.id.ivUp_online -> {
                activity.openActivity(LeaveMsgActivity::class.java)
            }
            R.id.tvUp_up -> {
                activity.openActivity(WatchReportActivity::class.java)
            }
        }
    }

    override fun onEventBus(data: EventBean) {
        when (data.msg) {
            "submit_instruction" -> {
                // Only the "submit_instruction" message triggers a refetch; other events are
                // ignored.
                loadPageData()
            }
        }
    }

    private fun resizeView() {
        // Keeps a 426:750 aspect ratio against the screen width using integer math; for a width of
        // 1080 this gives 1080*426/750 = 613.
        var height = ScreenUtils.screenWidth() * 426 / 750
        ivUp_top_bg.layoutParams.height = height
        val width = ScreenUtils.viewWidthOfMarginScreen(54f) / 3
        // Makes the three icons equal thirds at a 68:106 ratio; for example, a width of 330 gives
        // a height of 330*68/106 = 211 after integer division.
        height = width * 68 / 106
        ivUp_study.layoutParams.let {
            it.width = width
            it.height = height
        }
        ivUp_online.layoutParams.let {
            it.width = width
            it.height = height
        }
        ivUp_health.layoutParams.let {
            it.width = width
            it.height = height
        }
    }

    /**
     * 设置用户个人信息
     */
    private fun setUserInfo() {
        // Resolves to null when no data has loaded yet, which routes to the logged-out layout
        // below.
        val userInfo = if (::mPageData.isInitialized) mPageData.user_info else null
        if (userInfo == null || !mIsLogin) {
            consUp_info.visibility = View.GONE
            ivUp_sex.visibility = View.GONE
            consUp_info_noLogin.visibility = View.VISIBLE
            ivUp_herdImg.setImageResource(R.drawable.icon_user_no_login)
            return
        }
        consUp_info.visibility = View.VISIBLE
        ivUp_sex.visibility = View.VISIBLE
        consUp_info_noLogin.visibility = View.GONE
        GlideUtils.radius(userInfo.head_img, 38, ivUp_herdImg, true)
        ivUp_sex.setImageResource(if (userInfo.sex == 1) R.drawable.icon_man else R.drawable.icon_woman)
        tvUp_childName_age.text = "${userInfo.nickname} \t ${userInfo.birth}"
        tvUp_join_time.text = userInfo.add_class_time
        tvUp_school.text = userInfo.school_name
        tvUp_class.text = userInfo.class_name
        tvUp_teacher.text = userInfo.teacher_name
        // Hides the badge only when the count string is exactly "0"; any other string, including
        // an empty one, stays visible.
        tvUp_reportNum.visibility = if (mPageData.observe_num == "0") View.GONE else View.VISIBLE
        tvUp_reportNum.text = mPageData.observe_num
    }

    private fun setHealthCare() {
        if (!::mPageData.isInitialized) return
        val healthCare = mPageData.health_msg
        mHealthCareAdapter.setList(healthCare)
        // Shows the "more" link only when the list has at least one item; a null or empty list
        // hides it.
        tvUp_healthCare_more.visibility = if (!healthCare.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    private fun setSchoolActivity() {
        if (!::mPageData.isInitialized) return
        // Without loaded data this returns early and the list keeps whatever it showed before.
        mSchoolActivityAdapter.setList(mPageData.school_activity)
    }

    fun onHealthReportPicSelected(picUri: Uri, picPath: String) {
        // Does nothing if no dialog has been created yet.
        mUploadHealthReportDialog?.onPicSelect(picUri, picPath)
    }

    override fun onUploadHealthReport(height: String, weight: String, picPath: String) {
        logger.d("onUploadHealthReport : $height | $weight | $picPath")
        showLoading()
        val timePair = timestampPair()
        val heightPair = "height" to height
        val weightPair = "weight" to weight
        // The sign covers the timestamp, height and weight; the image part is not part of the
        // signed map.
        val signPair = signPair(mapOf(timePair, heightPair, weightPair))
        val picFile = File(picPath)
        // The file is always labelled image/png, whatever format the chosen picture actually has.
        val imgBody = RequestBody.create("image/png".toMediaTypeOrNull(), picFile)
        val uploadImgPart = MultipartBody.Part.createFormData("file_name", picFile.name, imgBody)
        // 协程异步执行
        CoroutineScope(Dispatchers.IO).launch {
            val baseResponse = try {
                // await suspends on the IO dispatcher until the call completes or throws, and a
                // throw is handled by the catch branch.
                RetrofitUtils.getApi().uploadHealthReport(
                    C.toRequestBody(timePair.second),
                    C.toRequestBody(signPair.second),
                    C.toRequestBody(heightPair.second),
                    C.toRequestBody(weightPair.second),
                    uploadImgPart
                ).await()
            } catch (e: Exception) {
                // A request that could not be sent or answered only ends the loading; the dialog
                // stays open for another try.
                e.printStackTrace()
                withContext(Dispatchers.Main) { dismissLoading() }
                return@launch
            }
            logger.i("baseResponse : ${baseResponse.toJSON()}")
            // The loading indicator, the toast and the dialog are view work, so they run back on
            // the main thread.
            withContext(Dispatchers.Main) { // 切换到主线程
                dismissLoading()
                AppToast.toast(baseResponse.msg)
                // Only status 1 closes the dialog; any other status shows the server message and
                // leaves the dialog open for another try.
                if (baseResponse.status == 1) {
                    mUploadHealthReportDialog?.dismiss()
                }
            }
        }
    }
}
