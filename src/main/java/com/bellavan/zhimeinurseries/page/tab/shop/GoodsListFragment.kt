package com.bellavan.zhimeinurseries.page.tab.shop

import android.view.View
import androidx.core.os.bundleOf
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsListBean
import com.bellavan.zhimeinurseries.bean.response.GoodsListResponse
import com.bellavan.zhimeinurseries.bean.response.ShopCateBean
import com.bellavan.zhimeinurseries.page.base.BaseNetWorkFragment
import com.bellavan.zhimeinurseries.page.tab.shop.adapter.GoodsListAdapter
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.openGoodsDetail
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setGridLayoutManager
import kotlinx.android.synthetic.main.frag_goods_list.*

class GoodsListFragment() : BaseNetWorkFragment(), IShopChildFragment {

    // The system recreates the fragment through the empty constructor, so the index and the category
    // travel in its arguments.
    constructor(index: Int, cateData: ShopCateBean) : this() {
        arguments = bundleOf("index" to index, "cate_data" to cateData)
    }

    private val index get() = requireArguments().getInt("index")
    private val cateData get() = requireArguments().getSerializable("cate_data") as ShopCateBean

    override fun begin() {
        // A view built again after the first page came shows the list it keeps.
        controlLoading(!mHaveLoadData)
        recyclerGoodsList.setGridLayoutManager(2)
        recyclerGoodsList.adapter = mAdapter
        mAdapter.setEmptyView(true)
        // Only the first tab loads as soon as its view is ready. The other tabs wait for an
        // outside loadPageData(false) call.
        if (index == 0) loadPageData(false)
    }
    override fun setViewListener(): List<View> {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // The page number goes up before the request is made, so the request asks for the next
            // page; a failure takes it back, so the retry asks for the same page.
            mPage++
            loadPageData(true)
        }
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data
            if (position < data.size) {
                activity.openGoodsDetail((data[position] as GoodsListBean).entity_id.toString())
            }
        }
        return emptyList()
    }

    override fun loadPageData(isLoadMore: Boolean) {
        // The first-page load runs once per fragment instance, unless it failed. Load-more calls always
        // go through.
        if (mHaveLoadData && !isLoadMore) return
        mHaveLoadData = true
        val tsParams = timestampPair()
        val rowParams = Pair("list_row", C.PAGE_SIZE.toString())
        val pageParams = Pair("page", mPage.toString())
        val cateId = Pair("cate_id", cateData.cate_id.toString())
        // The sign covers exactly the four pairs that are sent. Any new parameter must go into
        // both the array and the signPair map.
        requestDataApi<GoodsListResponse?>(
            "getShopGoodsList",
            arrayOf(tsParams, rowParams, pageParams, cateId, signPair(mapOf(tsParams, rowParams, pageParams, cateId))),
            showLoading = false,
            response = {
                controlLoading(false)
                if (it == null) {
                    if (isLoadMore) mPage-- else mHaveLoadData = false
                    mAdapter.loadFail()
                } else {
                    // mPageData is only assigned here, on a non-null success.
                    mPageData = it
                    mAdapter.addData(mPageData.data, mPage, mPageData.total)
                }
            },
            onFail = { _, _ ->
                controlLoading(false)
                if (isLoadMore) mPage-- else mHaveLoadData = false
                mAdapter.loadFail()
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logger.v("onDestroyView : " + cateData.name)
    }

    private var mHaveLoadData = false
    private lateinit var mPageData: GoodsListResponse
    override val layoutId = R.layout.frag_goods_list
    private var mPage: Int = 1
    private val mAdapter by lazy { GoodsListAdapter() }

    //    切换加载中布局与列表布局的显示
    private fun controlLoading(open: Boolean) {
        recyclerGoodsList.visibility = if (open) View.GONE else View.VISIBLE
        consLoading.visibility = if (open) View.VISIBLE else View.GONE
    }
}
