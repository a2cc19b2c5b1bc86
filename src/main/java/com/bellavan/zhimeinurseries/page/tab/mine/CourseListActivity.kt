/*
 * Shows a paged list of courses under two type tabs, in either a public or a mine mode read from
 * the intent. begin builds the adapter, choosing its button label by mode, and selects the
 * starting tab. Tab taps go through changeCourseType, which resets both page counters, recolours
 * the tabs and loads the first page. Load-more events call getCourseList with isLoadMore true, and
 * updatePage sets the page before each request. The mode also picks the API method, the school id
 * and what an item's button does.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.view.View

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.MineCourseListResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.mine.adapter.MineCourseAdapter
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.openCourseDetailPage
import com.bellavan.zhimeinurseries.utils.playVideo
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import kotlinx.android.synthetic.main.act_mine_course_list.*

class CourseListActivity : BaseNetworkActivity() {

    // The PAGE_TYPE values are compared with the intent extra to choose the mode, and the TYPE
    // values name the two tabs and are sent as the type request parameter.
    companion object {
        val PAGE_TYPE_PUBLIC = 0
        val PAGE_TYPE_MINE = 1

        val TYPE_PARENT = "0"
        val TYPE_CHILD = "1"
    }

    override val title: String = resToString(R.string.course_list)
    override val layoutId: Int = R.layout.act_mine_course_list

    // begin overwrites this from the intent before anything reads it, and a missing extra gives
    // PAGE_TYPE_MINE, not this initial value.
    private var mPageType = PAGE_TYPE_PUBLIC
    // Starts empty so that the first changeCourseType call from begin always differs from it and
    // triggers the first load.
    private var mCourseType = ""

    // Each tab keeps its own counter, but changeCourseType resets both to 1, so returning to a tab
    // starts again at page 1.
    private var mParentPage = 1
    private var mChildPage = 1

    // Holds the page of the request in flight, copied from the current tab's counter by updatePage
    // and passed to addData with the response.
    private var mPage = 1

    private lateinit var mAdapter: MineCourseAdapter
    // Holds the most recent successful response, assigned only in the success branch of
    // getCourseList.
    private lateinit var mPageData: MineCourseListResponse

    override fun begin() {
        // With no type extra the parent tab is selected first.
        val type = intent.getStringExtra(C.Key.KEY_COURSE_TYPE) ?: TYPE_PARENT
        mPageType = intent.getIntExtra(C.Key.KEY_COURSE_PAGE_TYPE, PAGE_TYPE_MINE)
        logger.d("type = $type  |  mPageType : $mPageType")
        mAdapter = MineCourseAdapter(if (mPageType == PAGE_TYPE_MINE) resToString(R.string.start_study) else resToString(R.string.sign_up_now))
        recyclerMineCourse.setLinearLayoutManager()
        recyclerMineCourse.adapter = mAdapter
        // The empty view is set before any data arrives, so a first load with no items shows it.
        mAdapter.setEmptyView(true)
        // Because mCourseType is still empty here, this call always runs the first request for the
        // chosen tab.
        changeCourseType(type)
    }

    override fun setViewListener(): List<View> {
        // setViewListener reads mAdapter, so begin must have assigned it first, or the lateinit
        // access throws.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            getCourseList(true)
        }
        mAdapter.addChildClickViewIds(R.id.consItem_mine_course_content, R.id.tvItem_mine_courseStudy)
        mAdapter.setOnItemChildClickListener {adapter, view, position ->
            if (position < adapter.data.size) {
                when(view.id){
                    R.id.consItem_mine_course_content -> {
                        // The detail page is told whether it was opened in mine mode.
                        openCourseDetailPage(this,mPageType == PAGE_TYPE_MINE, mAdapter.data[position].course_id)
                    }
                    R.id.tvItem_mine_courseStudy -> {
                        when (mPageType) {
                            PAGE_TYPE_PUBLIC -> openCourseDetailPage(this, false, mAdapter.data[position].course_id)
                            // In mine mode the item button plays the course video at once rather
                            // than opening details.
                            PAGE_TYPE_MINE -> playVideo(this, mAdapter.data[position].part_course_video)
                        }
                    }
                }
            }
        }
        // The two tab views returned here carry the ids that onViewClicked matches.
        return listOf(tvMineCourseList_parent, tvMineCourseList_child)
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.tvMineCourseList_parent -> changeCourseType(TYPE_PARENT)
            R.id.tvMineCourseList_child -> changeCourseType(TYPE_CHILD)
        }
    }

    private fun changeCourseType(type: String) {
        // Tapping the tab that is already selected does nothing, so it neither reloads nor resets
        // paging.
        if (mCourseType != type) {
            mParentPage = 1
            mChildPage = 1
            mCourseType = type
            val org = resources.getColor(R.color.org, null)
            val black = resources.getColor(R.color.black666, null)
            tvMineCourseList_parent.setTextColor(
                if (mCourseType == TYPE_PARENT) {
                    org
                } else {
                    black
                }
            )
            // Only the selected tab shows its indicator, and the other is GONE.
            indicatorMineCourseList_parent.visibility = if (mCourseType == TYPE_PARENT) View.VISIBLE else View.GONE
            tvMineCourseList_child.setTextColor(
                if (mCourseType == TYPE_CHILD) {
                    org
                } else {
                    black
                }
            )
            indicatorMineCourseList_child.visibility = if (mCourseType == TYPE_CHILD) View.VISIBLE else View.GONE
            // A fresh load for the new tab, sent as page 1 because both counters were just reset.
            getCourseList(false)
        }
    }

    // Load more advances the current tab's counter before it is read, and a fresh load keeps it as
    // is. For example, with mParentPage at 1, load more sends page 2, while a tab switch sends
    // page 1. A failed load takes the counter back, so a retry asks for the same page.
    private fun updatePage(isLoadMore: Boolean) {
        mPage = if(mCourseType == TYPE_PARENT){
            if(isLoadMore){
                mParentPage++
            }
            mParentPage
        }else{
            if(isLoadMore){
                mChildPage++
            }
            mChildPage
        }
    }

    private fun getCourseList(isLoadMore: Boolean) {
        updatePage(isLoadMore)
        val pageParam = Pair("page", "$mPage")
        val rowParam = Pair("list_row", C.PAGE_SIZE.toString())
        // Mine mode sends the user's own school id, and public mode sends the school the user
        // selected.
        val schoolIdParam = Pair("school_id", if(mPageType == PAGE_TYPE_MINE) UserManager.getUserSchoolId() else UserManager.getUserSelectSchoolId())
        val typeParam = Pair("type", mCourseType)
        val timeParam = timestampPair()
        // The signature is built over the same five pairs that are sent, so any change to a
        // parameter value must happen before this line.
        val signParam = signPair(mapOf(pageParam, rowParam, schoolIdParam, typeParam, timeParam))
        // The loading indicator shows only for fresh loads, while load-more relies on the
        // adapter's own footer.
        requestDataApi(
            methodName = if (mPageType == PAGE_TYPE_MINE) "getMineCourseList" else "getCourseList",
            params = arrayOf(
                pageParam,
                rowParam, schoolIdParam, typeParam, timeParam, signParam
            ),
            showLoading = !isLoadMore,
            response = { response: MineCourseListResponse? ->
                if (response == null) {
                    // A null response is handled exactly like onFail: the counter goes back and
                    // the adapter shows a load failure.
                    if (mCourseType == TYPE_PARENT) mParentPage-- else mChildPage--
                    mAdapter.loadFail()
                } else {
                    mPageData = response
                    mAdapter.addData(mPageData.data, mPage, mPageData.total)
                }
            },
            onFail = { _, _ ->
                if (mCourseType == TYPE_PARENT) mParentPage-- else mChildPage--
                mAdapter.loadFail()
            }
        )
    }
}
