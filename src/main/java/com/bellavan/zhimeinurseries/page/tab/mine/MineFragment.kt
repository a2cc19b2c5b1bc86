/*
 * Shows the "mine" tab: a profile header, a six-entry menu grid and a single course card with a
 * tab that switches between course types "0" and "1". Data is not fetched in begin(); loadPageData
 * runs when the fragment is un-hidden or when an "update_user_info" event arrives. It starts a
 * parent-profile request and a course request that run in parallel and share mLoadFinishCount and
 * isFirstLoadPageData. Those two fields keep the first-load spinner up until both requests have
 * answered. A "no login" failure from either request sets mIsLogin false, which switches the
 * header and the course card to their logged-out states.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.MineMenuBean
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.MineCourseBean
import com.bellavan.zhimeinurseries.bean.response.MineCourseResponse
import com.bellavan.zhimeinurseries.bean.response.MineParentResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetWorkFragment
import com.bellavan.zhimeinurseries.page.tab.mine.adapter.MineMenuAdapter
import com.bellavan.zhimeinurseries.page.tab.shop.ShoppingCartActivity
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.openCollectionPage
import com.bellavan.zhimeinurseries.utils.openCourseDetailPage
import com.bellavan.zhimeinurseries.utils.openCourseListPage
import com.bellavan.zhimeinurseries.utils.playVideo
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setGridLayoutManager

class MineFragment : BaseNetWorkFragment() {

    /**
     * Wires events, sizes the header image and fills the menu; none of these steps fetch data.
     */
    override fun begin() {
        registerEvent()
        resizeView()
        setMenu()
    }

    /**
     * Reloads the profile and the course each time the fragment is shown again through a hide/show
     * transition.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) loadPageData(false)
    }

    override fun onEventBus(data: EventBean) {
        when (data.msg) {
            "update_user_info" -> loadPageData(false)
        }
    }

    /**
     * Returns the views whose clicks are routed to onViewClicked; the apply block also attaches
     * the menu item listener while the list is built.
     */
    override fun setViewListener() = arrayListOf<View>(
        requireView().findViewById(R.id.ivMine_setting),
        requireView().findViewById(R.id.ivMine_myInfo),
        requireView().findViewById(R.id.tvMine_parentCourse),
        requireView().findViewById(R.id.tvMine_childCourse),
        requireView().findViewById(R.id.consMine_course_content),
        requireView().findViewById(R.id.consMine_course_study),
        requireView().findViewById(R.id.tvMine_course_more),
        requireView().findViewById(R.id.tvNoLogin_login),
    ).apply {
        mMenuAdapter.setOnItemClickListener { adapter, _, position ->
            adapter.run {
                // The position cases must match the order of the items built in setMenu:
                // attendance, cart, order, collection, coupon and info.
                if (position < this.data.size) {
                    when (position) {
                        0 -> activity.openActivity(AttendanceActivity::class.java)
                        1 -> activity.openActivity(ShoppingCartActivity::class.java)
                        2 -> activity.openActivity(MyOrderActivity::class.java)
                        3 -> activity.openCollectionPage()
                        4 -> activity.openActivity(MyCouponActivity::class.java)
                        5 -> activity.openActivity(UserInfoActivity::class.java)
                    }
                }
            }
        }
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.ivMine_myInfo -> activity.openActivity(UserInfoActivity::class.java)
            R.id.ivMine_setting -> activity.openActivity(SettingActivity::class.java)
            R.id.tvMine_childCourse -> {
                // Acts only when the tab actually changes, so tapping the tab already selected
                // sends no request. loadPageData(true) then refetches just the course and not the
                // profile.
                if (mCourseType == "0") {
                    mCourseType = "1"
                    switchCourseUI()
                    loadPageData(true)
                }
            }
            R.id.tvMine_parentCourse -> {
                if (mCourseType == "1") {
                    mCourseType = "0"
                    switchCourseUI()
                    loadPageData(true)
                }
            }
            // Does nothing until a course request has returned a non-empty list.
            R.id.consMine_course_content -> mCourseData?.let {
                activity.openCourseDetailPage(true, it.course_id)
            }
            R.id.consMine_course_study -> mCourseData?.let {
                activity.playVideo(it.part_course_video)
            }
            // Passes the current mCourseType, so the list opens on whichever tab is selected.
            R.id.tvMine_course_more -> activity.openCourseListPage(
                CourseListActivity.PAGE_TYPE_MINE, mCourseType
            )
            R.id.tvNoLogin_login -> activity.openActivity(LoginActivity::class.java)
        }
    }

    override val layoutId = R.layout.frag_mine

    private val mMenuAdapter by lazy { MineMenuAdapter() }

    private fun resizeView() {
        // Keeps a 750:426 aspect ratio. Multiplying before dividing matters in integer math,
        // because 426 / 750 alone would be 0. For a 1080 px screen, 426 * 1080 / 750 = 613 px.
        val imgHeight = 426 * ScreenUtils.screenWidth() / 750
        requireView().findViewById<ImageView>(R.id.ivMine_top_bg).run {
            layoutParams.height = imgHeight
        }
    }

    private fun setMenu() {
        // Three columns, so the six items form two rows.
        requireView().findViewById<RecyclerView>(R.id.recyclerMine_menu).setGridLayoutManager(3)
        requireView().findViewById<RecyclerView>(R.id.recyclerMine_menu).adapter = mMenuAdapter
        val list = arrayListOf(
            MineMenuBean(
                R.drawable.shape_mine_menu_attendance, R.drawable.icon_mine_attendance,
                resToString(R.string.my_attendance)
            ),
            MineMenuBean(
                R.drawable.shape_mine_menu_cart, R.drawable.icon_mine_cart,
                resToString(R.string.my_cart)
            ),
            MineMenuBean(
                R.drawable.shape_mine_menu_order, R.drawable.icon_mine_order,
                resToString(R.string.my_order)
            ),
            MineMenuBean(
                R.drawable.shape_mine_menu_collection, R.drawable.icon_mine_collection,
                resToString(R.string.my_collection)
            ),
            MineMenuBean(
                R.drawable.shape_mine_menu_coupon, R.drawable.icon_mine_coupon,
                resToString(R.string.my_coupon)
            ),
            MineMenuBean(
                R.drawable.shape_mine_menu_info, R.drawable.icon_mine_info,
                resToString(R.string.my_info)
            ),
        )
        mMenuAdapter.setList(list)
    }

    /**
     * Stays true until the first pair of requests has finished, and checkLoadingFinish flips it.
     * Only the first load shows the blocking spinner.
     */
    private var isFirstLoadPageData = true
    private fun loadPageData(justCourse: Boolean) {
        if (isFirstLoadPageData) {
            showLoading()
        }
        // When the profile request is skipped, the counter is advanced here in its place, so that
        // a single course response is enough to close the first-load spinner.
        if (!justCourse) {
            loadParentData()
        } else mLoadFinishCount++
        loadCourseData()
    }

    /**
     * Counts completed requests during the first load and is reset to 0 when the spinner is
     * dismissed. After the first load, checkLoadingFinish returns early and no longer resets it.
     */
    private var mLoadFinishCount = 0

    /**
     * Starts as true and is set to false only by a failure whose message equals the no_login
     * string. A later successful profile response sets it back to true.
     */
    private var mIsLogin = true

    /** 家长信息 */

    private lateinit var mParentData: MineParentResponse

    /**
     * The sign pair is computed over the same timestamp pair that is sent. Success and failure
     * both count toward the loading counter before anything else happens.
     */
    private fun loadParentData() {
        val timestamp = timestampPair()
        requestDataApi<MineParentResponse>("getMineParentData", arrayOf(timestamp, signPair(mapOf(timestamp))),
            showLoading = false, response = {
                checkLoadingFinish()
                if (it != null) {
                    // mParentData is lateinit. setParentInfo reads it only while mIsLogin is true,
                    // which this path guarantees by assigning the data first.
                    mParentData = it
                    mIsLogin = true
                    setParentInfo()
                }
            }, onFail = { _, msg ->
                checkLoadingFinish()
                if (msg == resToString(R.string.no_login)) {
                    mIsLogin = false
                    setParentInfo()
                }
            })
    }

    /**
     * Fills the header only when logged in, then shows either the profile block or the
     * not-logged-in block, never both.
     */
    private fun setParentInfo() {
        if (mIsLogin) {
            val parent = mParentData
            GlideUtils.radius(
                parent.head_img, 30, requireView().findViewById<ImageView>(R.id.ivMine_herdImg),
                true
            )
            requireView().findViewById<ImageView>(R.id.ivMine_sex)
                .setImageResource(if (parent.sex == 2) R.drawable.icon_woman else R.drawable.icon_man)
            requireView().findViewById<TextView>(R.id.tvMine_childName).text = parent.nickname
            requireView().findViewById<TextView>(R.id.tvMine_parentInfo).text =
                "家长：${parent.parent_name} \t ${parent.telephone}"
            requireView().findViewById<TextView>(R.id.tvMine_address).text = parent.address
        }
        requireView().findViewById<ConstraintLayout>(R.id.consMine_parentInfo_noLogin).visibility =
            if (mIsLogin) View.GONE else View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.consMine_parentInfo).visibility =
            if (mIsLogin) View.VISIBLE else View.GONE
    }

    /** 课表信息 */

    private var mCourseData: MineCourseBean? = null

    private var mCourseType = "0"

    /**
     * list_row is "1", so at most the first course is used. A null response or null data leaves
     * the card unchanged.
     */
    private fun loadCourseData() {
        val timestamp = timestampPair()
        val listRow = Pair("list_row", "1")
        val type = Pair("type", mCourseType)
        requestDataApi<MineCourseResponse>(
            "getMineCourseData", arrayOf(
                timestamp, listRow, type, signPair(mapOf(timestamp, listRow, type))
            ), showLoading = false, response = { response ->
                checkLoadingFinish()
                response?.data?.run {
                    mCourseData =
                        if (this.isEmpty()) null else this[0]

                    setCourseInfo()
                }
            }, onFail = { _, msg ->
                checkLoadingFinish()
                if (msg == resToString(R.string.no_login)) {
                    // A course failure can also log the page out, which affects the header the
                    // next time setParentInfo runs.
                    mIsLogin = false
                    setCourseInfo()
                }
            }
        )
    }

    /**
     * There are three outcomes. With a course and logged in, the card is filled. With a course but
     * logged out, the empty view shows the need-login text. With no course, the empty view shows
     * either no_course or need-login, depending on mIsLogin.
     */
    private fun setCourseInfo() {
        // The elvis branch runs only when mCourseData is null, because run yields Unit and never
        // null here.
        mCourseData?.run {
            if (!mIsLogin) {
                requireView().findViewById<ConstraintLayout>(R.id.consMine_course_).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.consMine_course_empty).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvMine_course_null_text).text =
                    if (mIsLogin) resToString(R.string.no_course) else resToString(R.string.need_login_to_look)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.consMine_course_).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.consMine_course_empty).visibility =
                    View.GONE

                GlideUtils.radius(
                    this.logo, 12, requireView().findViewById<ImageView>(R.id.ivMine_course_cover), true
                )
                requireView().findViewById<TextView>(R.id.tvMine_course_title).text = title
                requireView().findViewById<TextView>(R.id.tvMine_course_desc).text = desc
                requireView().findViewById<RatingBar>(R.id.ratingMine_course_score).rating =
                    difficulty_star.toFloat()
                requireView().findViewById<TextView>(R.id.tvMine_course_studyNum).text =
                    resToString(R.string.have_study_num_, learn_or_apply_num.toString())
            }
        } ?: let {
            requireView().findViewById<ConstraintLayout>(R.id.consMine_course_).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.consMine_course_empty).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvMine_course_null_text).text =
                if (mIsLogin) resToString(R.string.no_course) else resToString(R.string.need_login_to_look)
        }
    }

    /**
     * The first call after a load starts moves the count from 0 to 1. The second call resets it,
     * ends the first load and hides the spinner. For example, loadPageData(false) gives parent
     * response → 1, then course response → 0 and dismiss.
     */
    private fun checkLoadingFinish() {
        if (!isFirstLoadPageData) return
        if (mLoadFinishCount == 0) {
            mLoadFinishCount++
        } else {
            mLoadFinishCount = 0
            isFirstLoadPageData = false
            dismissLoading()
        }
    }

    /**
     * The selected tab gets the orange background and white text, and the other tab gets gray with
     * black333 text. It exits without changes if the fragment is detached.
     */
    private fun switchCourseUI() {
        val context = context?: return
        val whiteColor = context.getColor(R.color.white)
        val blackColor = context.getColor(R.color.black333)
        requireView().findViewById<TextView>(R.id.tvMine_parentCourse)
            .setBackgroundResource(if (mCourseType == "0") R.drawable.shape_mine_course_bg_org else R.drawable.shape_mine_course_bg_gray)
        requireView().findViewById<TextView>(R.id.tvMine_parentCourse)
            .setTextColor(if (mCourseType == "0") whiteColor else blackColor)
        requireView().findViewById<TextView>(R.id.tvMine_childCourse)
            .setBackgroundResource(if (mCourseType == "1") R.drawable.shape_mine_course_bg_org else R.drawable.shape_mine_course_bg_gray)
        requireView().findViewById<TextView>(R.id.tvMine_childCourse)
            .setTextColor(if (mCourseType == "1") whiteColor else blackColor)
    }
}
