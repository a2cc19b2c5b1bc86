/*
 * Shows the user's orders as a paged list filtered by a status tab, and offers each order the
 * actions its status allows. begin loads page 1 under the "all" status. Tab clicks go through
 * onViewClicked to switchTab, which resets the page, restyles the tabs and reloads. Load-more
 * advances the page. Both reads go through getOrderList, which uses the shared mPage and
 * mOrderStatus. Row buttons either open confirm dialogs that lead to cancel, confirm-receipt or
 * delete requests, each reloading from page 1 on a non-null response, or open PayActivity or
 * OrderDetailActivity.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.BaseOrderGoodsBean
import com.bellavan.zhimeinurseries.bean.response.CreateOrderResponse
import com.bellavan.zhimeinurseries.bean.response.OrderBean
import com.bellavan.zhimeinurseries.bean.response.OrderListResponse
import com.bellavan.zhimeinurseries.bean.response.OrderStatus
import com.bellavan.zhimeinurseries.custom_view.dialog.TipDialog
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.mine.adapter.MyOrderAdapter
import com.bellavan.zhimeinurseries.page.tab.shop.PayActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.openActivityForResult
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import kotlinx.android.synthetic.main.act_my_order.*

//我的-我的订单
class MyOrderActivity : BaseNetworkActivity() {
    override val title = resToString(R.string.my_order)
    override val layoutId = R.layout.act_my_order
    // One-based number of the page most recently requested. getOrderList reads it at send time,
    // and its failure paths step it back.
    private var mPage = 1
    // "-1" is the all-orders tab and "1" to "4" are the other tabs, as mapped in onViewClicked.
    // The value is sent unchanged as order_status.
    private var mOrderStatus = "-1"
    // Built lazily, so the instance is created on first use in begin and the click listeners set
    // up later use that same adapter.
    private val mAdapter: MyOrderAdapter by lazy { MyOrderAdapter() }



    // The adapter is attached before the first load, which runs with mPage 1 and mOrderStatus
    // "-1".
    override fun begin() {
        recyclerOrder.setLinearLayoutManager()
        recyclerOrder.adapter = mAdapter
        mAdapter.setEmptyView(true)
        getOrderList()
    }

    // The returned views are the five status tabs, whose ids are the ones onViewClicked handles.
    override fun setViewListener(): List<View> {
        // Load-more asks for the next page under the same status; mPage is advanced before the
        // request is sent, and a failed request takes it back.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            mPage++
            getOrderList()
        }

        //item中的子控件点击监听
        mAdapter.addChildClickViewIds(
            R.id.tvItem_order_action_right, R.id.tvItem_order_action_left
        )
        // Only the two ids registered just above reach this listener.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (position < mAdapter.data.size) {
                val orderBean = mAdapter.data[position]
                // For any status not tested below, the tapped button does nothing.
                when (view.id) {
                    //左边按钮
                    R.id.tvItem_order_action_left -> {
                        //待支付->取消
                        if (orderBean.order_status == OrderStatus.WAIT_PAY.status) {
                            // cancelOrder is called only inside the lambda handed to TipDialog,
                            // not directly from the click.
                            TipDialog(supportFragmentManager) {
                                cancelOrder(orderBean.order_no)
                            }.showContent(resToString(R.string.sure_cancel_order))
                        }
                    }

                    //右边按钮
                    R.id.tvItem_order_action_right -> {
                        //待付款->付款
                        if (orderBean.order_status == OrderStatus.WAIT_PAY.status) {
                            //订单数据
                            val orderData = CreateOrderResponse(
                                orderBean.order_no, orderBean.total_amount
                            )
                            //商品数据
                            val cartList: MutableList<BaseOrderGoodsBean> = mutableListOf()
                            // Each order line becomes a BaseOrderGoodsBean. Only goods_num is
                            // converted, to a String, and the other fields pass through unchanged.
                            orderBean.order_info_list.forEach { goods ->
                                cartList.add(
                                    BaseOrderGoodsBean(
                                        goods.goods_logo,
                                        goods.goods_name,
                                        goods.goods_num.toString(),
                                        goods.goods_price,
                                        goods.sku_info
                                    )
                                )
                            }
                            // PayActivity gets the order number and total, plus the goods list
                            // built above.
                            openActivity(
                                this, PayActivity::class.java,
                                C.Key.KEY_ORDER_DATA to orderData,
                                C.Key.KEY_CART_LIST to cartList
                            )
                        }
                        //待发货->查看订单详情
                        else if (orderBean.order_status == OrderStatus.WAIT_SEND.status) {
                            // A waiting-to-ship order has no action of its own, so this button
                            // opens the same detail screen as a row tap, with request code 1.
                            openActivityForResult(
                                this, 1, OrderDetailActivity::class.java,
                                C.Key.KEY_ORDER_ID to orderBean.order_no
                            )
                        }
                        //待收货->确认收货
                        else if (orderBean.order_status == OrderStatus.WAIT_RECEIVE.status) {
                            // Like cancelling, confirming receipt is sent only from inside the
                            // dialog lambda.
                            TipDialog(supportFragmentManager) {
                                confirmReceive(orderBean.order_no)
                            }.showContent(resToString(R.string.sure_receive_goods_tip))
                        }
                        //已完成、已取消-> 删除订单
                        else if (orderBean.order_status == OrderStatus.FINISH.status ||
                            orderBean.order_status == OrderStatus.CANCEL.status
                        ) {
                            // Finished and cancelled orders share the delete action.
                            TipDialog(supportFragmentManager) {
                                deleteOrder(orderBean.order_no)
                            }.showContent(resToString(R.string.sure_delete_order))
                        }
                    }
                }
            }
        }
        //item点击监听
        mAdapter.setOnItemClickListener { adapter, _, position ->
            if (position < adapter.data.size) {
                // The adapter parameter is not typed with the row class, so each row is cast to
                // OrderBean before its order number is read.
                val orderBean = adapter.data[position] as OrderBean
                // Request code 1 matches the right-button path. onActivityResult reloads only when
                // the returned result code is the delete code.
                openActivityForResult(
                    this, 1, OrderDetailActivity::class.java,
                    C.Key.KEY_ORDER_ID to orderBean.order_no
                )
            }
        }

        return listOf(
            tvMyOrder_all, tvMyOrder_waitPay, tvMyOrder_waitSend,
            tvMyOrder_waitReceive, tvMyOrder_finish
        )
    }

    // Each tab id maps to the status string that switchTab stores and getOrderList sends. Ids not
    // listed here are ignored.
    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            //全部
            R.id.tvMyOrder_all -> switchTab("-1")
            //待付款
            R.id.tvMyOrder_waitPay -> switchTab("1")
            //待发货
            R.id.tvMyOrder_waitSend -> switchTab("2")
            //待收货
            R.id.tvMyOrder_waitReceive -> switchTab("3")
            //已完成
            R.id.tvMyOrder_finish -> switchTab("4")
        }
    }

    //切换tab
    private fun switchTab(orderStatus: String) {
        //点的是当前选中的item
        if (mOrderStatus == orderStatus) return
        // The page is reset together with the status, so the reload starts at page 1 of the new
        // tab.
        mPage = 1
        mOrderStatus = orderStatus
        //着色
        val blackColor = resources.getColor(R.color.black333, null)
        // The null theme argument resolves the colour without a theme.
        val grayColor = resources.getColor(R.color.black999, null)
        // Each of the five tabs gets bold dark text if its status matches and plain gray text
        // otherwise. For example, switchTab("2") styles only tvMyOrder_waitSend as selected.
        tvMyOrder_all.setTextColor(if (mOrderStatus == "-1") blackColor else grayColor)
        tvMyOrder_all.typeface = if (mOrderStatus == "-1") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        tvMyOrder_waitPay.setTextColor(if (mOrderStatus == "1") blackColor else grayColor)
        tvMyOrder_waitPay.typeface = if (mOrderStatus == "1") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        tvMyOrder_waitSend.setTextColor(if (mOrderStatus == "2") blackColor else grayColor)
        tvMyOrder_waitSend.typeface = if (mOrderStatus == "2") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        tvMyOrder_waitReceive.setTextColor(if (mOrderStatus == "3") blackColor else grayColor)
        tvMyOrder_waitReceive.typeface =
            if (mOrderStatus == "3") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        tvMyOrder_finish.setTextColor(if (mOrderStatus == "4") blackColor else grayColor)
        tvMyOrder_finish.typeface = if (mOrderStatus == "4") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        //加载数据
        getOrderList()
    }

    //订单详情变化时，订单列表刷新
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not request code 1, so any returning screen that sets
        // 100 reloads the list from page 1 under the current status.
        if (resultCode == C.Code.RESULT_CODE_DELETE_ORDER) { mPage = 1; getOrderList() }
    }

    //获取订单列表
    private fun getOrderList() {
        // The page is read when the request is built. After two load-mores from the start, mPage
        // is 3 and "page" is sent as "3".
        val page = "page" to mPage.toString()
        val listRow = "list_row" to C.PAGE_SIZE.toString()
        val orderStatus = "order_status" to mOrderStatus
        val timestamp = timestampPair()
        // The signature covers exactly the other four pairs, not itself. A new parameter added to
        // the array but left out of this map would go unsigned.
        val sign = signPair(mapOf(page, listRow, orderStatus, timestamp))
        requestDataApi("getMyOrder", arrayOf(page, listRow, 
            orderStatus, timestamp, sign),
            response = { response: OrderListResponse? ->
                if (response == null) { mPage--; mAdapter.loadFail() }
                else {
                    // mPage here is still the page that was requested, and it is passed along with
                    // the rows and the server's total.
                    mAdapter.addData(response.data, mPage, response.total)
                }
            }, onFail = { _, _ ->
                mPage--
                mAdapter.loadFail()
            })
    }

    //取消订单
    fun cancelOrder(orderNo: String) {
        // The signed map has the same pairs as the array sent, apart from the signature itself.
        val orderNoPair = "order_no" to orderNo
        val timestamp = timestampPair()
        val sign = signPair(mapOf(orderNoPair, timestamp))
        // The toast and the list reload (from page 1, so no page is appended twice) happen only
        // when the response is non-null.
        requestApi("cancelOrder", arrayOf(orderNoPair, timestamp, sign),
            response = { it?.let { AppToast.toast(it); mPage = 1; getOrderList() } })
    }

    //确认收货
    fun confirmReceive(orderNo: String) {
        // This follows the same request and reload pattern as cancelOrder, apart from the endpoint
        // name. It is reached from the confirm-receipt dialog.
        val orderNoPair = "order_no" to orderNo
        val timestamp = timestampPair()
        val sign = signPair(mapOf(orderNoPair, timestamp))
        requestApi("confirmReceiveGoods", arrayOf(orderNoPair, timestamp, sign),
            response = { it?.let { AppToast.toast(it); mPage = 1; getOrderList() } })
    }

    //删除订单
    fun deleteOrder(orderNo: String) {
        // This follows the same pattern for the delete endpoint. The delete dialog is offered only
        // for finished or cancelled orders.
        val orderNoPair = "order_no" to orderNo
        val timestamp = timestampPair()
        val sign = signPair(mapOf(orderNoPair, timestamp))
        requestApi("deleteOrder", arrayOf(orderNoPair, timestamp, sign),
            response = { it?.let { AppToast.toast(it); mPage = 1; getOrderList() } })
    }

}
