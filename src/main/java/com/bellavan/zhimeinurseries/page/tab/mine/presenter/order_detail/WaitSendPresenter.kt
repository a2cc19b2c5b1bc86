/*
 * Builds the order detail screen for a paid order that waits to be shipped. It fills the header
 * and step row from the OrderDetailResponse and shows the payment time, but it hides both action
 * views, so this state offers no buttons.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail

import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.OrderDetailResponse
import com.bellavan.zhimeinurseries.page.tab.mine.OrderDetailActivity
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.resToString
import java.lang.ref.WeakReference

/**
 * description：待发货状态下的详情页视图构建
 */
class WaitSendPresenter(
    override val orderDetailData: OrderDetailResponse,
    override val context: WeakReference<OrderDetailActivity>
) : BaseOrderDetailPresenter() {

    override fun setStatusIcon(view: ImageView) {
        view.setImageResource(R.drawable.icon_order_status_wait_send)
        val padding = ScreenUtils.dip2px(10f)
        // This is the same 10 dp inset as the wait-pay icon; the wait-receive icon uses none.
        view.setPadding(padding, padding, padding, padding)
    }

    override fun setStatusTitle(view: TextView) {
        view.text = orderDetailData.order_status_text
    }

    override fun setStatusDesc(view: TextView) {
        view.text = resToString(R.string.send_goods_tip)
    }

    override fun setStatusStepViews(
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
    ) {
        // Step 2 is the selected step in this state: it is shown and enlarged, step 4 is hidden,
        // and step 3 is left as the layout has it. Steps 1 and 5 use the unselected icon, color
        // and width. Visibility is set explicitly rather than taken from the layout's defaults.
        ivStep1.setImageResource(unSelectIcon)
        tvStep1.setTextColor(unSelectColor)
        ivStep1.getLayoutParams()?.apply {
            width = unselectIconWidth
            height = unselectIconWidth
        }
        ivStep2.isVisible = true
        tvStep2.isVisible = true
        ivStep2.setImageResource(selectIcon)
        tvStep2.setTextColor(selectColor)
        ivStep2.getLayoutParams()?.apply {
            width = selectIconWidth
            height = selectIconWidth
        }
        ivStep4.isVisible = false
        tvStep4.isVisible = false
        ivStep5.setImageResource(unSelectIcon)
        tvStep5.setTextColor(unSelectColor)
        ivStep5.getLayoutParams()?.apply {
            width = unselectIconWidth
            height = unselectIconWidth
        }
    }

    override fun setPaymentTime(view: TextView) {
        view.isVisible = true
        // The order is already paid, so pay_time is shown through the pay_time_ format string.
        view.text = resToString(R.string.pay_time_,orderDetailData.pay_time)
    }

    override fun setActionRightText(view: TextView) {
        // The view is hidden instead of given text, which leaves no right action in this state;
        // the left action is hidden the same way below.
        view.isVisible = false
    }

    override fun setActionLeftText(view: TextView) {
        view.isVisible = false
    }

    override fun onActionLeftClick() {

    }

    override fun onActionRightClick() {

    }

}
