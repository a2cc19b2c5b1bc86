/*
 * Shows the home tab for a selected school. It requests one home-page payload and spreads it over
 * the banner, the evaluation menu label, the user greeting, the daily-info list, the activity list
 * and two course lists. begin picks the school and resizes the views. It then makes the first
 * request with isInit true, which attaches adapters and empty views once. Later refreshes pass
 * false and only swap data; they happen when the tab is shown again, or on resume after a
 * school-change or evaluation-finish event set a flag. mPageData and mSelectSchoolId are shared by
 * the click handlers, the request and the render methods.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.HomeResponse
import com.bellavan.zhimeinurseries.bean.response.SchoolActivityBean
import com.bellavan.zhimeinurseries.bean.response.SchoolListBean
import com.bellavan.zhimeinurseries.page.base.BaseNetWorkFragment
import com.bellavan.zhimeinurseries.page.tab.home.adapter.HomeActivityAdapter
import com.bellavan.zhimeinurseries.page.tab.home.adapter.HomeCourseAdapter
import com.bellavan.zhimeinurseries.page.tab.home.adapter.HomeTodayInfoAdapter
import com.bellavan.zhimeinurseries.page.tab.mine.CourseListActivity
import com.bellavan.zhimeinurseries.page.tab.mine.LoginActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.DateTimeUtils
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.openCourseDetailPage
import com.bellavan.zhimeinurseries.utils.openCourseListPage
import com.bellavan.zhimeinurseries.utils.openH5WithUrl
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import com.stx.xhb.androidx.XBanner

class HomeFragment : BaseNetWorkFragment() {

    /**
     * This is set only when a request succeeds with a non-null body. The evaluation menu and
     * setUserInfo check it; the other set* methods run only after it is set.
     */
    private lateinit var mPageData: HomeResponse

    override val layoutId: Int = R.layout.frag_home

    /**
     * The adapters are created on first use and reused across refreshes. The item-click listeners
     * set in setViewListener therefore stay bound after every later setList or setNewInstance.
     */
    private val mTodayInfoAdapter: HomeTodayInfoAdapter by lazy { HomeTodayInfoAdapter() }

    private val mActivityAdapter: HomeActivityAdapter by lazy { HomeActivityAdapter() }

    /**
     * The two course adapters are the same type and differ only in the flag passed to the
     * constructor.
     */
    private val mParentCourseAdapter: HomeCourseAdapter by lazy { HomeCourseAdapter(true) }

    private val mChildCourseAdapter: HomeCourseAdapter by lazy { HomeCourseAdapter(false) }

    /**
     * Starts empty and stays empty when no user is logged in. Otherwise setSchool or a
     * select_school event sets it. It is sent as the school_id request parameter and appended to
     * several H5 URLs.
     */
    private var mSelectSchoolId = ""
    /**
     * Only setSchool writes this field; the select_school event sets the label text directly and
     * leaves this value unchanged.
     */
    private var mSelectSchoolName = ""

    /**
     * Starts true. Each successful response refreshes it from UserManager, and a failure whose
     * message equals the no_login string sets it to false.
     */
    private var mIsLogin = true

    /**
     * Set by onEventBus and read by onResume, so a change made on another screen causes exactly
     * one reload when this fragment resumes.
     */
    private var mOnEvaluationFinish = false
    private var mOnSchoolChanged = false

    /**
     * setSchool must run before getHomePageData, because the request reads mSelectSchoolId.
     * resizeView runs before the first data arrives so the list and banner sizes are already
     * fixed.
     */
    override fun begin() {
        registerEvent()
        setSchool()
        EventBean("location_start").sendEvent()
        resizeView()
        getHomePageData(true)
    }

    /**
     * Reloads each time the tab becomes visible, passing false so the adapters and empty views are
     * not attached a second time.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            getHomePageData(false)
        }
    }

    override fun onResume() {
        super.onResume()

        logger.v("onResume : mOnSchoolChanged = $mOnSchoolChanged | mOnEvaluationFinish = $mOnEvaluationFinish")

        // Both flags are cleared together, so a school change and a finished evaluation arriving
        // before the same resume trigger a single reload.
        if (mOnSchoolChanged || mOnEvaluationFinish) {
            mOnSchoolChanged = false
            mOnEvaluationFinish = false

            getHomePageData(false)
        }
    }

    /**
     * listOfNotNull drops any id the layout lacks, and every entry while the view is null. The
     * apply block registers the adapter item clicks as a side effect and still returns the list
     * unchanged.
     */
    override fun setViewListener() = listOfNotNull(

        view?.findViewById<View>(R.id.ivHome_location),
        view?.findViewById<View>(R.id.consHome_menu_1),
        view?.findViewById<View>(R.id.consHome_menu_2),
        view?.findViewById<View>(R.id.consHome_menu_3),
        view?.findViewById<View>(R.id.consHome_menu_4),
        view?.findViewById<View>(R.id.ivHome_upReport),
        view?.findViewById<View>(R.id.consHome_schoolFeed),
        view?.findViewById<View>(R.id.tvHome_activity_more),
        view?.findViewById<View>(R.id.tvNoLogin_login),
        view?.findViewById<View>(R.id.tvHome_childCourse_more),
        view?.findViewById<View>(R.id.tvHome_parentCourse_more),
        view?.findViewById<View>(R.id.tvHome_todayInfo_more),
        view?.findViewById<View>(R.id.consHome_studyPlane)
    ).apply {
        // The data is copied to an array and the item is cast to SchoolActivityBean. The position
        // check skips a click whose position is no longer inside the current data.
        mActivityAdapter.setOnItemClickListener { adapter, _, position ->
            adapter.data.toTypedArray().run {
                if (position < this.size) {
                    (this[position] as SchoolActivityBean).let {
                        openH5WithUrl(
                            activity,
                            "${C.H5.ACTIVITY_DETAIL}${it.activity_id}&",
                            resToString(R.string.activity_detail)
                        )
                    }
                }
            }
        }

        // The bound is checked on the listener's adapter, but the item is read from
        // mParentCourseAdapter; both refer to the same adapter here.
        mParentCourseAdapter.setOnItemClickListener { adapter, _, position ->
            if (position < adapter.data.size) {
                openCourseDetailPage(
                    activity,
                    false,
                    mParentCourseAdapter.data[position].course_id
                )
            }
        }

        mChildCourseAdapter.setOnItemClickListener { adapter, _, position ->
            if (position < adapter.data.size) {
                openCourseDetailPage(
                    activity,
                    false,
                    mChildCourseAdapter.data[position].course_id
                )
            }
        }
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.ivHome_location -> openActivity(activity, SelectSchoolActivity::class.java)
            R.id.ivHome_upReport -> {
                openH5WithUrl(
                    activity,
                    C.H5.UP_REPORT,
                    resToString(R.string.up_report)
                )
            }
            // The URL is the base plus the school id and a trailing "&". With id "15" it becomes
            // C.H5.SCHOOL_FEED followed by "15&"; with no school selected only "&" is appended.
            R.id.consHome_schoolFeed -> {
                openH5WithUrl(
                    activity,
                    "${C.H5.SCHOOL_FEED}$mSelectSchoolId&",
                    resToString(R.string.school_feed)
                )
            }
            R.id.consHome_studyPlane -> {
                openH5WithUrl(
                    activity,
                    C.H5.STUDY_PLANE,
                    resToString(R.string.study_plane)
                )
            }

            R.id.consHome_menu_1 -> {
                // The menu depends on the payload, so before the first successful response it only
                // shows a toast.
                if (!this::mPageData.isInitialized) {
                    AppToast.toast(resToString(R.string.date_is_null))
                    return
                }
                // The same three-way choice as setMenu: a result value of 2 opens the watch
                // report. Otherwise a non-blank answer_id opens the result, and the remaining case
                // opens age selection. Both places must change together or the label will not
                // match the page opened.
                if (mPageData.capability_evaluating_result ==2){
                    openActivity(activity , WatchReportActivity::class.java)
                }else{
                    if (mPageData.answer_id.isNotBlank()) {
                        openActivity(activity, EvaluationResultActivity::class.java)
                    } else {
                        openActivity(activity, EvaluationAgeActivity::class.java)
                    }
                }
            }
            R.id.consHome_menu_2 -> {
                openCourseListPage(
                    activity,
                    CourseListActivity.PAGE_TYPE_MINE,
                    CourseListActivity.TYPE_PARENT
                )
            }
            R.id.consHome_menu_3 -> {
                openH5WithUrl(
                    activity,
                    C.H5.DAILY_REPORT,
                    resToString(R.string.daily_log)
                )
            }
            R.id.consHome_menu_4 -> {
                openH5WithUrl(
                    activity,
                    "${C.H5.SCHOOL_INTRODUCE}$mSelectSchoolId&",
                    resToString(R.string.school_introduce)
                )
            }

            R.id.tvHome_todayInfo_more -> openH5WithUrl(
                activity,
                C.H5.DAILY_REPORT,
                resToString(R.string.daily_log)
            )

            R.id.tvHome_parentCourse_more -> {
                openCourseListPage(
                    activity,
                    CourseListActivity.PAGE_TYPE_PUBLIC,
                    CourseListActivity.TYPE_PARENT
                )
            }

            R.id.tvHome_childCourse_more -> {
                openCourseListPage(
                    activity,
                    CourseListActivity.PAGE_TYPE_PUBLIC,
                    CourseListActivity.TYPE_CHILD
                )
            }

            R.id.tvHome_activity_more -> {
                openH5WithUrl(
                    activity,
                    "${C.H5.ACTIVITY_LIST}$mSelectSchoolId&",
                    resToString(R.string.activity_recommend)
                )
            }

            R.id.tvNoLogin_login -> openActivity(activity, LoginActivity::class.java)
        }
    }

    /**
     * The payload of a select_school event is cast to SchoolListBean, so any other payload type
     * throws. The id is always saved to UserManager. The label and reload flag change only when
     * the id differs, and the actual reload waits for onResume.
     */
    override fun onEventBus(data: EventBean) {
        data.msg.let {
            if (it == "select_school") {
                data.data.let {
                    (it as SchoolListBean).run {
                        school_id.let {
                            UserManager.putUserSelectSchoolId(it)
                            if (it != mSelectSchoolId) {
                                mSelectSchoolId = it

                                requireView().findViewById<TextView>(R.id.tvHome_location)
                                    .text = school_name
                                mOnSchoolChanged = true
                            }
                        }

                    }
                }
            } else if (it == "evaluation_finish") {
                mOnEvaluationFinish = true
            }
        }
    }

    /**
     * isInit is passed both to requestDataApi and to the render methods, which use it to attach
     * adapters only on the first load. A null body leaves the previous screen untouched.
     */
    private fun getHomePageData(isInit: Boolean) {
        logger.d("getHomePageData : $isInit")

        requestDataApi<HomeResponse?>(
            "getHomePageData",
            arrayOf("school_id" to mSelectSchoolId),
            isInit,
            {
                // Refreshed before rendering so setUserInfo sees the current login state.
                mIsLogin = UserManager.isLogin()

                it?.let {
                    // Must be assigned before the set* calls, since each of them reads mPageData.
                    mPageData = it

                    setBanner(isInit)
                    setMenu()
                    setUserInfo()
                    setTodayInfo(isInit)
                    setActivity(isInit)
                    setParentCourse(isInit)
                    setChildCourse(isInit)
                }
            },
            { _, msg ->
                if (msg == resToString(R.string.no_login)) {
                    mIsLogin = false
                    setUserInfo()
                }
            })
    }

    /**
     * For a logged-in user, the user's own school id is used, with "15" taken when that id is
     * empty, and the choice is saved as the selected school. Without a login both the id and the
     * name stay empty, so the location label is blank.
     */
    private fun setSchool() {
        if (UserManager.isLogin()) {
            mSelectSchoolId = if (TextUtils.isEmpty(UserManager.getUserSchoolId())) {
                "15"
            } else {
                UserManager.getUserSchoolId()
            }

            mSelectSchoolName = UserManager.getUserSchoolName()

            UserManager.putUserSelectSchoolId(mSelectSchoolId)
        }

        requireView().findViewById<TextView>(R.id.tvHome_location).text =
            mSelectSchoolName
    }

    // Scales the banner, menu and card sizes to the screen width.
    private fun resizeView() {
        // All sizes use integer division. If this width is 690, the banner height is 690*160/345 =
        // 320.
        val screenWidth = ScreenUtils.viewWidthOfMarginScreen(2f * 15f)

        val bannerHeight = screenWidth * 160 / 345
        requireView().findViewById<XBanner>(R.id.bannerHome).layoutParams.height = bannerHeight

        // The margin passed here adds 36 to the outer 30, and the result is split four ways; each
        // menu tile is square.
        val menuWidth = (ScreenUtils.viewWidthOfMarginScreen(2f * 15f + 2f * 18f) / 4)
        requireView().findViewById<ConstraintLayout>(R.id.consHome_menu_1).layoutParams.width =
            menuWidth
        requireView().findViewById<ConstraintLayout>(R.id.consHome_menu_1).layoutParams.height =
            menuWidth

        requireView().findViewById<ConstraintLayout>(R.id.consHome_menu_2).layoutParams.width =
            menuWidth
        requireView().findViewById<ConstraintLayout>(R.id.consHome_menu_2).layoutParams.height =
            menuWidth

        requireView().findViewById<ConstraintLayout>(R.id.consHome_menu_3).layoutParams.width =
            menuWidth
        requireView().findViewById<ConstraintLayout>(R.id.consHome_menu_3).layoutParams.height =
            menuWidth

        requireView().findViewById<ConstraintLayout>(R.id.consHome_menu_4).layoutParams.width =
            menuWidth
        requireView().findViewById<ConstraintLayout>(R.id.consHome_menu_4).layoutParams.height =
            menuWidth

        // Same width as the banner with a 110/345 ratio, so a width of 690 gives 220.
        val upReportHeight = screenWidth * 110 / 345
        requireView().findViewById<ImageView>(R.id.ivHome_upReport).layoutParams.height =
            upReportHeight


        // Two cards sit side by side with 15 between them. A width of 330 gives a height of
        // 330*114/165 = 228.
        val smallWidth = ScreenUtils.viewWidthOfMarginScreen(2f * 15f + 15f) / 2
        val smallHeight = smallWidth * 114 / 165

        requireView().findViewById<ConstraintLayout>(R.id.consHome_studyPlane).layoutParams.width =
            smallWidth
        requireView().findViewById<ConstraintLayout>(R.id.consHome_studyPlane).layoutParams.height =
            smallHeight
        requireView().findViewById<ConstraintLayout>(R.id.consHome_schoolFeed).layoutParams.width =
            smallWidth
        requireView().findViewById<ConstraintLayout>(R.id.consHome_schoolFeed).layoutParams.height =
            smallHeight
    }

    /**
     * Passes the banner list and isInit to C.setBanner with an empty callback.
     */
    private fun setBanner(isInit: Boolean) {
        requireView().findViewById<XBanner>(R.id.bannerHome)
        .apply {
            C.setBanner(this, isInit, mPageData.banner, false, true) {
            }
        }
    }

    /**
     * Label logic mirrors the consHome_menu_1 click branch.
     */
    private fun setMenu() {
        if (mPageData.capability_evaluating_result ==2){
            requireView().findViewById<TextView>(R.id.tvHome_evaluation).text= resToString(R.string.watch_report)
        }else{
            if (mPageData.answer_id.isNotBlank()) {
                requireView().findViewById<TextView>(R.id.tvHome_evaluation).text= resToString(R.string.evaluation_result)
            }else{
                requireView().findViewById<TextView>(R.id.tvHome_evaluation).text= resToString(R.string.evaluation)
            }
        }
    }

    /**
     * Also called from the failure path before any data exists, so it checks that mPageData is
     * initialized. The info panel shows only when user_info is present and mIsLogin is true;
     * otherwise the login prompt replaces it.
     */
    private fun setUserInfo() {
        val userInfo = if (this::mPageData.isInitialized) mPageData.user_info else null
        if (userInfo != null && mIsLogin) {
            requireView().findViewById<ConstraintLayout>(R.id.consHome_info).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.layoutHome_noLogin).visibility = View.GONE

            userInfo.run {
                head_img.let {
                    GlideUtils.radius(
                        it,
                        23,
                        requireView().findViewById<ImageView>(R.id.ivHome_user_info_head),
                        true
                    )
                }

                // The greeting is the day-stage text, then "好！", then the nickname.
                requireView().findViewById<TextView>(R.id.tvHome_user_info_title).text =
                    "${DateTimeUtils.getDayStage()}好！$nickname"

                // The description formats the current time with HOME_FORMAT into the
                // home_user_info_desc string.
                requireView().findViewById<TextView>(R.id.tvHome_user_info_desc).text =
                    resToString(
                        R.string.home_user_info_desc,
                        DateTimeUtils.formatNow(DateTimeUtils.HOME_FORMAT)
                    )
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.consHome_info).visibility = View.GONE
            requireView().findViewById<View>(R.id.layoutHome_noLogin).visibility = View.VISIBLE
        }
    }

    /**
     * The empty view is chosen once, by login state at the first load, and is not swapped on later
     * refreshes. A null or empty daily_list clears the adapter so that empty view shows.
     */
    private fun setTodayInfo(isInit: Boolean) {
        if (isInit) {
            requireView().findViewById<RecyclerView>(R.id.recyclerHome_dailyInfo)
                .setLinearLayoutManager()
            requireView().findViewById<RecyclerView>(R.id.recyclerHome_dailyInfo).adapter =
                mTodayInfoAdapter
            mTodayInfoAdapter.setEmptyView(
                if (UserManager.isLogin()) {
                    R.layout.item_today_info
                } else {
                    R.layout.layout_no_login
                }
            )
        }

        val dailyList = mPageData.daily_list
        if (dailyList == null || dailyList.isEmpty()) {
            mTodayInfoAdapter.setList(null)

        } else {
            mTodayInfoAdapter.setList(dailyList)
        }
    }

    /**
     * On the first load this list gets setLinearLayoutManager(false), unlike the other lists, plus
     * the default empty view.
     */
    private fun setActivity(isInit: Boolean) {
        if (isInit) {
            requireView().findViewById<RecyclerView>(R.id.recyclerHome_activity)
                .setLinearLayoutManager(false)
            requireView().findViewById<RecyclerView>(R.id.recyclerHome_activity).adapter =
                mActivityAdapter

            mActivityAdapter.setEmptyView()
        }

        val screenWidth = ScreenUtils.screenWidth()

        val schoolActivity = mPageData.school_activity
        // With no activities the "more" link is hidden and the list is stretched to the full
        // screen width, so the empty view spans the row.
        if (schoolActivity == null || schoolActivity.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvHome_activity_more).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerHome_activity).layoutParams.width =
                screenWidth

            mActivityAdapter.setNewInstance(null)
        } else {

            requireView().findViewById<TextView>(R.id.tvHome_activity_more).visibility =
                View.VISIBLE

            // The response list is cast to MutableList and passed to setNewInstance, which uses
            // that list as the adapter's data.
            mActivityAdapter.setNewInstance(schoolActivity as MutableList<SchoolActivityBean>)
        }
    }

    /**
     * The "more" link is shown only when there are parent courses; an empty or null list clears
     * the adapter so its empty view appears.
     */
    private fun setParentCourse(isInit: Boolean) {
        if (isInit) {
            requireView().findViewById<RecyclerView>(R.id.recyclerHome_parentCourse)
                .setLinearLayoutManager()
            requireView().findViewById<RecyclerView>(R.id.recyclerHome_parentCourse).adapter =
                mParentCourseAdapter

            mParentCourseAdapter.setEmptyView()
        }

        val parentCourseList = mPageData.parent_course_list
        if (parentCourseList == null || parentCourseList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvHome_parentCourse_more).visibility =
                View.GONE

            mParentCourseAdapter.setList(null)
        } else {
            requireView().findViewById<TextView>(R.id.tvHome_parentCourse_more).visibility =
                View.VISIBLE

            mParentCourseAdapter.setList(parentCourseList)
        }
    }

    /**
     * Same pattern as setParentCourse, for child_course_list and its own "more" link.
     */
    private fun setChildCourse(isInit: Boolean) {
        if (isInit) {
            requireView().findViewById<RecyclerView>(R.id.recyclerHome_childCourse)
                .setLinearLayoutManager()
            requireView().findViewById<RecyclerView>(R.id.recyclerHome_childCourse).adapter =
                mChildCourseAdapter

            mChildCourseAdapter.setEmptyView()
        }

        val childCourseList = mPageData.child_course_list
        if (childCourseList == null || childCourseList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvHome_childCourse_more).visibility =
                View.GONE

            mChildCourseAdapter.setList(null)
        } else {
            requireView().findViewById<TextView>(R.id.tvHome_childCourse_more).visibility =
                View.VISIBLE

            mChildCourseAdapter.setList(childCourseList)
        }
    }

}
