/*
 * Lists the user's coupons in pages, with three tabs for unused, used and expired status. begin
 * sets up the list and opens the unused tab. changeType resets the page to 1, highlights the
 * chosen tab and fetches the first page. Load-more raises mPage and fetches the next page. Tapping
 * an item's status view only acts on the unused tab: it sends a tab-switch event and closes this
 * screen.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.graphics.Typeface
import android.view.View
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.BasePageListData
import com.bellavan.zhimeinurseries.bean.response.GoodsCouponBean
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.mine.adapter.MyCouponAdapter
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import com.bellavan.zhimeinurseries.utils.toColor
import kotlinx.android.synthetic.main.act_my_coupon.*

class MyCouponActivity : BaseNetworkActivity() {



    override val title: String = R.string.my_coupon.resToString()

    override val layoutId: Int = R.layout.act_my_coupon

    // These three values are sent as status and compared with mType to pick the highlighted tab.
    private val TYPE_NO_USE: String = "0" //未使用
    private val TYPE_USED: String = "1" //已使用
    private val TYPE_INVALID: String = "2" //已过期

    // "-1" is none of the statuses, so the first changeType call always passes its guard and loads
    // data.
    private var mType: String = "-1"
    // One-based page index; load-more raises it and a failed fetch lowers it, e.g. 3 goes back to
    // 2.
    private var mPage: Int = 1

    // lateinit, so it must not be read before the first successful response.
    private lateinit var mPageData: BasePageListData<GoodsCouponBean>

    private val mAdapter: MyCouponAdapter by lazy {
        MyCouponAdapter()
    }


    override fun begin() {

        recyclerMyCoupon.setLinearLayoutManager()
        recyclerMyCoupon.adapter = mAdapter
        mAdapter.setEmptyView(true)

        // The screen always opens on the unused tab; no intent extra is read.
        changeType(TYPE_NO_USE)
    }

    override fun setViewListener(): List<View> {
        // The three tab views are returned; the adapter listeners are registered as a side effect
        // inside also.
        return listOf(tvMyCoupon_noUse, tvMyCoupon_used, tvMyCoupon_invalid).also {
            mAdapter.loadMoreModule.setOnLoadMoreListener {
                mPage += 1
                getCouponList()
            }

            mAdapter.addChildClickViewIds(R.id.tvItem_coupon_status)
            mAdapter.setOnItemChildClickListener { _, view, _ ->
                when (view.id) {
                    // On the used and expired tabs a tap on the status view does nothing.
                    R.id.tvItem_coupon_status -> if (mType == TYPE_NO_USE) { //去使用
                        //跳转到商品页面
                        EventBean("switch_tab_shop").sendEvent()
                        // finish runs after the event is sent, so this screen closes once the shop
                        // tab switch has been requested.
                        finish()
                    }
                }
            }
        }
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.tvMyCoupon_noUse -> changeType(TYPE_NO_USE)
            R.id.tvMyCoupon_used -> changeType(TYPE_USED)
            R.id.tvMyCoupon_invalid -> changeType(TYPE_INVALID)
        }
    }

    private fun changeType(type: String) {
        // Re-tapping the active tab is ignored, so it causes no refetch.
        if (mType != type) {
            mPage = 1
            mType = type

            val blackColor = R.color.black333.toColor()
            val grayColor = R.color.black999.toColor()
            //切换优惠卷状态时，修改之类字体颜色
            tvMyCoupon_noUse.setTextColor(if (mType == TYPE_NO_USE) blackColor else grayColor)
            tvMyCoupon_noUse.typeface = if (mType == TYPE_NO_USE) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

            tvMyCoupon_used.setTextColor(if (mType == TYPE_USED) blackColor else grayColor)
            tvMyCoupon_used.typeface = if (mType == TYPE_USED) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

            tvMyCoupon_invalid.setTextColor(if (mType == TYPE_INVALID) blackColor else grayColor)
            tvMyCoupon_invalid.typeface = if (mType == TYPE_INVALID) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

            getCouponList()
        }
    }

    private fun getCouponList() {
        // Built once so that the signature from signPair covers exactly the pairs that are sent.
        val params = arrayOf(
            "status" to mType,
            "page" to mPage.toString(),
            "list_row" to C.PAGE_SIZE.toString(),
            timestampPair()
        )

        // A null body or an error marks the load as failed and takes mPage back, so a retry asks
        // for the same page. mPageData is assigned only when data arrives.
        requestDataApi<BasePageListData<GoodsCouponBean>>("getMyCoupon",
            params + signPair(mapOf(*params)),
            response = { data ->
                if (data == null) {
                    mPage -= 1
                    mAdapter.loadFail()
                } else {
                    mPageData = data
                    mAdapter.addData(mPageData.data, mPage, total = mPageData.total)
                }
            },
            onFail = { _, _ ->
                mPage -= 1
                mAdapter.loadFail()
            })
    }


}
