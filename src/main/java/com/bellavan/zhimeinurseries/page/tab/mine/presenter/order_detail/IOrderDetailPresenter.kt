/*
 * Contract every order-status presenter fulfils, so that any status is rendered through one set of
 * calls. The setters write the icon, texts, five-step row, pay time and button labels into views
 * the caller passes in. The two click handlers carry out that status's actions. Implementations
 * hold the order data and only a weak reference to the activity.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail

import android.widget.ImageView
import android.widget.TextView
import com.bellavan.zhimeinurseries.bean.response.OrderDetailResponse
import com.bellavan.zhimeinurseries.page.tab.mine.OrderDetailActivity
import java.lang.ref.WeakReference

interface IOrderDetailPresenter {

    val orderDetailData: OrderDetailResponse
    /**
     * A weak reference keeps the presenter from holding the activity alive, so every use must
     * handle get() returning null.
     */
    val context: WeakReference<OrderDetailActivity>

    fun setStatusIcon(view: ImageView)

    fun setStatusTitle(view: TextView)

    fun setStatusDesc(view: TextView)

    fun setStatusStepViews(
        ivStep1: ImageView,
        tvStep1: TextView,
        ivStep2: ImageView,
        tvStep2: TextView,
        ivStep3: ImageView,
        tvStep3: TextView,
        ivStep4: ImageView,
        tvStep4: TextView,
        ivStep5: ImageView,
        tvStep5: TextView
    )

    fun setPaymentTime(view: TextView)

    fun setActionLeftText(view: TextView)

    fun setActionRightText(view: TextView)

    fun onActionLeftClick()

    fun onActionRightClick()
}
