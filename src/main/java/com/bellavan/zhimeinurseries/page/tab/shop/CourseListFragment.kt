/*
 * Shows the paged shop goods list for one shop category in a recycler view and opens a course's
 * detail page on tap. Only the fragment with index 0 loads in begin; the others load when
 * loadPageData is called. mPage and mHaveLoadData are shared by the load-more listener, the
 * select_school event and the request callbacks. On failure the callbacks roll both back, so the
 * same page or the first load can be retried.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.GoodsListBean
import com.bellavan.zhimeinurseries.bean.response.GoodsListResponse
import com.bellavan.zhimeinurseries.bean.response.ShopCateBean
import com.bellavan.zhimeinurseries.page.base.BaseNetWorkFragment
import com.bellavan.zhimeinurseries.page.tab.shop.adapter.ShopCourseAdapter
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.openCourseDetailPage
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager

class CourseListFragment() : BaseNetWorkFragment(), IShopChildFragment {

    // The system recreates the fragment through the empty constructor, so the index and the category
    // travel in its arguments.
    constructor(index: Int, cateData: ShopCateBean) : this() {
        arguments = bundleOf("index" to index, "cate_data" to cateData)
    }

    /**
     * Both read the arguments bundle on each access; requireArguments throws if the fragment was
     * created without the index and category.
     */
    private val index get() = requireArguments().getInt("index")
    private val cateData get() = requireArguments().getSerializable("cate_data") as ShopCateBean

    override val layoutId: Int = R.layout.layout_recycler

    /**
     * 1-based number of the last page requested.
     */
    private var mPage = 1
    private val mAdapter by lazy { ShopCourseAdapter(resToString(R.string.sign_up_now)) }
    /**
     * Set before the first-page request is sent, so a repeated call while that request is in
     * flight returns early.
     */
    private var mHaveLoadData = false
    override fun begin() {
        registerEvent()
        requireView().findViewById<RecyclerView>(R.id.recyclerJust).setLinearLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.recyclerJust).adapter = mAdapter
        mAdapter.setEmptyView(true)
        if (index == 0) loadPageData(false)
    }

    override fun onEventBus(data: EventBean) {
        when (data.msg) {
            "select_school" -> {
                logger.d("onEventBus : EventBean.SELECT_SCHOOL")
                mHaveLoadData = false
                mPage = 1
                loadPageData(false)
            }
        }
    }

    override fun setViewListener(): List<View> {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            logger.d("on load more")
            // The page number is advanced before the request for it is made; a failure takes it back.
            mPage++
            loadPageData(true)
        }
        mAdapter.setOnItemClickListener { adapter, _, position ->
            adapter.data.let { list ->
                if (position >= list.size) return@let
                openCourseDetailPage(activity, false, (list[position] as GoodsListBean).entity_id)
            }
        }
        return listOf()
    }

    override fun loadPageData(isLoadMore: Boolean) {
        // Non-load-more calls run only once per fragment, unless they failed. The select_school event
        // clears the flag and resets the page to 1 to force a reload.
        if (mHaveLoadData && !isLoadMore) return
        mHaveLoadData = true
        val timestamp = timestampPair()
        val listRow = "list_row" to C.PAGE_SIZE.toString()
        val page = "page" to mPage.toString()
        val cateId = "cate_id" to cateData.cate_id.toString()
        // The school id is read at request time, so a reload after select_school sends the newly
        // chosen school.
        val schoolId = "school_id" to UserManager.getUserSelectSchoolId()
        val sign = signPair(mapOf(timestamp, listRow, page, cateId, schoolId))
        requestDataApi<GoodsListResponse?>("getShopGoodsList", arrayOf(timestamp, listRow, page, cateId, schoolId, sign), showLoading = false, response = {
            if (it == null) {
                // A failed load-more moves the page back, e.g. a failed page 3 returns mPage to 2
                // so the next load-more asks for 3 again; a failed first load clears the flag so
                // it can run again.
                if (isLoadMore) mPage-- else mHaveLoadData = false
                mAdapter.loadFail()
                return@requestDataApi
            }

            mAdapter.addData(it.data, mPage, it.total)
        }, onFail = { _, _ ->
            if (isLoadMore) mPage-- else mHaveLoadData = false
            mAdapter.loadFail()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logger.v("onDestroyView : ${cateData.name}")
    }

}
