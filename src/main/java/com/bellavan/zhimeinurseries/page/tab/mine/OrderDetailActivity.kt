/*
 * Shows one order's details: it reads the order number from the launching intent, requests the
 * order detail with a timestamp and a signature, and on a non-null reply picks a presenter by
 * order status. That presenter fills the status area (icon, title, description, five step views,
 * payment time, action button texts) and handles both action button clicks. The activity fills the
 * receiver, address, goods list, price and order fields itself. Both the presenter and mPageData
 * must be assigned before setStatusInfo and setNormalInfo run, since both read them.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.view.View

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.OrderDetailResponse
import com.bellavan.zhimeinurseries.bean.response.OrderStatus
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.mine.adapter.OrderGoodsAdapter
import com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail.CancelPresenter
import com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail.FinishPresenter
import com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail.IOrderDetailPresenter
import com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail.WaitPayPresenter
import com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail.WaitReceivePresenter
import com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail.WaitSendPresenter
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import kotlinx.android.synthetic.main.act_order_detail.*

import java.lang.ref.WeakReference

class OrderDetailActivity : BaseNetworkActivity() {

    override val title = resToString(R.string.order_detail)

    override val layoutId = R.layout.act_order_detail


    /**
     * Set only inside the response callback, just before it is read. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPageData: OrderDetailResponse

    /**
     * Assigned only when a non-null detail arrives. Until then the action buttons do nothing.
     */
    private lateinit var mPresenter: IOrderDetailPresenter

    private var mOrderNo = ""

    override fun begin() {
        // A missing extra becomes an empty string, and the request is still sent with that empty
        // order number.
        mOrderNo = intent.getStringExtra(C.Key.KEY_ORDER_ID) ?: ""
        getOrderDetail()
    }

    override fun setViewListener(): List<View> {
        return listOf(
            tvOrderDetail_action_right,
            tvOrderDetail_action_left
        )
    }

    override fun onViewClicked(viewId: Int) {
        // Clicks that arrive before the first successful reply are dropped rather than crashing on
        // the uninitialized presenter.
        if (!::mPresenter.isInitialized) return
        when(viewId){
            R.id.tvOrderDetail_action_right -> {
                mPresenter.onActionRightClick()
            }
            R.id.tvOrderDetail_action_left -> {
                mPresenter.onActionLeftClick()
            }
        }
    }

    /**
     * Each successful call replaces mPageData and mPresenter and installs a new goods adapter, so
     * calling it again redraws the whole page from fresh data.
     */
    fun getOrderDetail(){
        val orderNoPair = "order_no" to mOrderNo
        val timePair = timestampPair()
        // The signature covers only the order number and the timestamp. The sign pair itself is
        // then sent alongside those same two pairs.
        val signPair = signPair(mapOf(orderNoPair,timePair))

        requestDataApi<OrderDetailResponse?>("getOrderDetail", arrayOf(orderNoPair,timePair,signPair),response = {res ->
            if(res != null){
                mPageData = res
                // Pick the presenter matching the order's current status
                when(mPageData.order_status){
                    OrderStatus.WAIT_PAY.status -> {
                        // The presenter holds the activity weakly, so it does not keep a destroyed
                        // activity alive.
                        mPresenter = WaitPayPresenter(mPageData, WeakReference(this))
                    }
                    OrderStatus.WAIT_SEND.status -> {
                        mPresenter = WaitSendPresenter(mPageData, WeakReference(this))
                    }
                    OrderStatus.WAIT_RECEIVE.status -> {
                        mPresenter = WaitReceivePresenter(mPageData, WeakReference(this))
                    }
                    OrderStatus.FINISH.status -> {
                        mPresenter = FinishPresenter(mPageData, WeakReference(this))
                    }
                    else -> {
                        mPresenter = CancelPresenter(mPageData, WeakReference(this))
                    }
                }
                setStatusInfo()
                setNormalInfo()
            }
        })
    }

    private fun setStatusInfo(){
        mPresenter.setStatusIcon(ivOrderDetail_status)
        mPresenter.setStatusTitle(tvOrderDetail_status)
        mPresenter.setStatusDesc(tvOrderDetail_desc)
        // Five image and text pairs are passed in step order, first to fifth.
        mPresenter.setStatusStepViews(ivOrderDetail_step1, tvOrderDetail_status_step1,
            ivOrderDetail_step2, tvOrderDetail_status_step2, ivOrderDetail_step3, tvOrderDetail_status_step3,
            ivOrderDetail_step4, tvOrderDetail_status_step4, ivOrderDetail_step5, tvOrderDetail_status_step5)

        mPresenter.setPaymentTime(tvOrderDetail_payTime)

        mPresenter.setActionRightText(tvOrderDetail_action_right)
        mPresenter.setActionLeftText(tvOrderDetail_action_left)

    }

    private fun setNormalInfo(){
        val data = mPageData
        tvOrderDetail_receiver.text = resToString(R.string.receiver_,data.consignee)
        tvOrderDetail_mobile.text = data.telephone
        tvOrderDetail_address.text = C.formatAddress(data.province,data.city,data.district,data.address)
        recyclerOrderDetail.setLinearLayoutManager()
        val adapter = OrderGoodsAdapter().also {
            recyclerOrderDetail.adapter = it
        }
        // The list comes straight from the response and is shown in the order it was received.
        adapter.setList(data.order_info_list)

        // The express fee, total price and total amount all use the same price format string.
        tvOrderDetail_expressFee.text = resToString(R.string.price_,data.express_fee)
        tvOrderDetail_orderTotal.text = resToString(R.string.price_,data.total_price)
        tvOrderDetail_total.text = resToString(R.string.price_,data.total_amount)
        tvOrderDetail_code.text = resToString(R.string.order_code_,data.order_no)
        tvOrderDetail_createTime.text = resToString(R.string.create_time_,data.order_time)
    }

}
