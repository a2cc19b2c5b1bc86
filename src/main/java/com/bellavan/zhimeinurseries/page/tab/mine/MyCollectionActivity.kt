/*
 * Shows the user's collected courses or collected goods as one paged list, with two tabs to switch
 * between them. begin sets up the list, then calls changeType with the type from the launching
 * intent. changeType resets paging, restyles the tabs and loads page 1. Load-more raises mPage and
 * fetches the next page. Item taps use the current mEntityType to choose between opening a detail
 * page and sending an unfavourite request that removes the row.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.graphics.Typeface
import android.view.View
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.CollectionItemBean
import com.bellavan.zhimeinurseries.bean.response.MyCollectionResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.mine.adapter.CollectionGoodsAdapter
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.openCourseDetailPage
import com.bellavan.zhimeinurseries.utils.openGoodsDetail
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import com.bellavan.zhimeinurseries.utils.toColor
import kotlinx.android.synthetic.main.act_collection.*

class MyCollectionActivity : BaseNetworkActivity() {



    override val title: String = R.string.my_collection.resToString()

    override val layoutId: Int = R.layout.act_collection

    // Sent as entity_type and compared with mEntityType to decide how item taps are handled;
    // TYPE_GOODS plays the same part for goods.
    private val TYPE_COURSE: String = "1"  //课程

    private val TYPE_GOODS: String = "0" //商品


    // "-1" matches neither type, so the first changeType call always passes its guard and starts
    // the first load.
    private var mEntityType: String = "-1"
    // One-based page index sent with each request; load-more raises it before fetching and a
    // failed fetch lowers it again, e.g. 2 goes back to 1.
    private var mPage: Int = 1
    // Holds the last page received; lateinit, so it must not be read before the first non-null
    // response.
    private lateinit var mPageData: MyCollectionResponse

    private val mAdapter: CollectionGoodsAdapter by lazy {
        CollectionGoodsAdapter()
    }


    override fun begin() {

        recyclerCollection.setLinearLayoutManager()
        recyclerCollection.adapter = mAdapter
        // The empty view is set before the first load so an empty result has something to show.
        mAdapter.setEmptyView(true)


        // A missing extra falls back to the course tab.
        changeType(intent.getStringExtra(C.Key.KEY_COLLECTION_TYPE) ?: TYPE_COURSE) //默认为课程
    }

    override fun setViewListener(): List<View> {
        // Only the two tab views are returned; the adapter listeners are registered as a side
        // effect inside also.
        return listOf(tvCollection_course, tvCollection_goods).also {
            mAdapter.loadMoreModule.setOnLoadMoreListener {
                mPage += 1
                getCollectionList()
            }

            mAdapter.addChildClickViewIds(R.id.consItem_collection_content, R.id.tvItem_collection_delete)
            mAdapter.setOnItemChildClickListener { adapter, view, position ->
                if (position < adapter.data.size) {
                    val item: CollectionItemBean = mAdapter.data[position]
                    when (view.id) {
                        R.id.consItem_collection_content -> if (mEntityType == TYPE_GOODS) {
                            // Goods detail takes the id as a String, while the course page gets
                            // entity_id as it is.
                            openGoodsDetail(item.entity_id.toString())
                        } else {
                            openCourseDetailPage(false, item.entity_id)
                        }
                        R.id.tvItem_collection_delete -> if (mEntityType == TYPE_GOODS) {
                            // position is the one captured at tap time; the row at that index is
                            // removed when the response arrives.
                            cancelCollectionGoods(goodsId = item.entity_id.toString(), position = position)
                        } else {
                            cancelCollectCourse(courseId = item.entity_id.toString(), position = position)
                        }
                    }
                }
            }
        }
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.tvCollection_course -> changeType(TYPE_COURSE)
            R.id.tvCollection_goods -> changeType(TYPE_GOODS)
        }
    }

    private fun changeType(type: String) {
        // Tapping the tab that is already selected does nothing, so it causes no reload.
        if (mEntityType != type) {
            mPage = 1
            mEntityType = type

            val blackColor = R.color.black333.toColor()
            val grayColor = R.color.black999.toColor()
            //切换课程/商品时，修改之类字体颜色
            tvCollection_course.setTextColor(if (mEntityType == TYPE_COURSE) blackColor else grayColor)

            // The selected tab is bold and dark and the other is plain and gray.
            tvCollection_course.typeface = if (mEntityType == TYPE_COURSE) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

            tvCollection_goods.setTextColor(if (mEntityType == TYPE_GOODS) blackColor else grayColor)
            tvCollection_goods.typeface = if (mEntityType == TYPE_GOODS) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

            getCollectionList()
        }
    }

    private fun getCollectionList() {
        // The pairs are built once so that the signature from signPair covers exactly the pairs
        // that are sent.
        val params = arrayOf(
            "entity_type" to mEntityType,
            "page" to mPage.toString(),
            "list_row" to C.PAGE_SIZE.toString(),
            timestampPair()
        )

        // A null body and a network error both end the load with loadFail and take mPage back, so a
        // retry asks for the same page. Passing total lets the adapter decide when paging stops.
        requestDataApi<MyCollectionResponse>("getMyCollection",
            params + signPair(mapOf(*params)),
            response = { data ->
                if (data == null) {
                    mPage -= 1
                    mAdapter.loadFail()
                } else {
                    mPageData = data
                    // mPage and total are passed along with the rows so the adapter knows which
                    // page it is adding.
                    mAdapter.addData(mPageData.data, mPage, total = mPageData.total)
                }
            },
            onFail = { _, _ ->
                mPage -= 1
                mAdapter.loadFail()
            })
    }


    //取消收藏商品
    private fun cancelCollectionGoods(goodsId: String, position: Int) {
        val params = arrayOf(timestampPair(), "goods_id" to goodsId)
        // The toast shows the returned string; a null response leaves the list unchanged.
        requestApi("collectGoods", params + signPair(mapOf(*params)), response = { data ->
            data?.let {
                AppToast.toast(data)
                mAdapter.data.removeAt(position)
                mAdapter.notifyItemRemoved(position)
            }
        })
    }

    //取消收藏课程
    private fun cancelCollectCourse(courseId: String, position: Int) {
        val params = arrayOf(timestampPair(), "course_id" to courseId)
        requestApi("collectCourse", params + signPair(mapOf(*params)), response = { data ->
            data?.let {
                AppToast.toast(data)
                mAdapter.data.removeAt(position)
                mAdapter.notifyItemRemoved(position)
            }
        })
    }


}
