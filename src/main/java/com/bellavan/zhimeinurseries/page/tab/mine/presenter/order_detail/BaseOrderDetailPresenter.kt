/*
 * Shared base for the order-detail status presenters. It supplies the step-indicator look (icons,
 * pixel sizes converted from dp, colors read from app resources) and two helpers that send a
 * signed request carrying the current order number. Subclasses call these helpers from inside an
 * OrderDetailActivity receiver, where the inner requestApi/requestDataApi overloads that take a
 * parameter array are invoked.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail

import com.bellavan.zhimeinurseries.MyApp
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.page.tab.mine.OrderDetailActivity
import com.bellavan.zhimeinurseries.utils.ScreenUtils

abstract class BaseOrderDetailPresenter: IOrderDetailPresenter {

    protected val selectIcon = R.drawable.icon_cart_select
    protected val unSelectIcon = R.drawable.shape_round_gray
    /**
     * Sizes are converted once, when the presenter is constructed: 15dp for the highlighted step
     * icon and 6dp for the plain dot.
     */
    protected val selectIconWidth = ScreenUtils.dip2px(15f)
    protected val unselectIconWidth = ScreenUtils.dip2px(6f)
    /**
     * Colors are read at construction through MyApp.instance, so the application instance must
     * already be set before any presenter is created.
     */
    protected val selectColor: Int = MyApp.instance.resources.getColor(R.color.org, null)
    protected val unSelectColor = MyApp.instance.resources.getColor(R.color.black666, null)

    // The same order number and timestamp pairs are sent and used for the signature
    protected fun OrderDetailActivity.requestApi(apiName:String, onResponse: (String?)-> Unit){
        val orderNo = "order_no" to orderDetailData.order_no
        val timestamp = timestampPair()
        requestApi(apiName,arrayOf(orderNo,timestamp, signPair(mapOf(orderNo, timestamp))),response = onResponse)
    }

    /**
     * Differs from requestApi only in the generic T, so the callback receives a typed result
     * instead of a message string.
     */
    protected fun <T: Any> OrderDetailActivity.requestDataApi(apiName: String, onResponse: (T?)-> Unit){
        val orderNo = "order_no" to orderDetailData.order_no
        val timestamp = timestampPair()
        requestDataApi(apiName,arrayOf(orderNo,timestamp, signPair(mapOf(orderNo, timestamp))),response = onResponse)
    }
}
