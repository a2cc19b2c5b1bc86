/*
 * Builds the order detail screen for a shipped order that waits for the buyer to confirm receipt.
 * It fills the header, step row, payment time and two actions from the OrderDetailResponse. The
 * right action calls confirmReceiveGoods on the activity and reloads the detail when a message
 * comes back, and the left action requests lookExpress. Both read the activity through the
 * WeakReference and do nothing once it has been cleared.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail

import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.OrderDetailResponse
import com.bellavan.zhimeinurseries.page.tab.mine.OrderDetailActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.resToString
import java.lang.ref.WeakReference

/**
 * description：待收货状态下的详情页视图构建
 */
class WaitReceivePresenter(
    override val orderDetailData: OrderDetailResponse,
    override val context: WeakReference<OrderDetailActivity>
) : BaseOrderDetailPresenter() {

    override fun setStatusIcon(view: ImageView) {
        view.setImageResource(R.drawable.icon_order_detail_wait_receive)
        // With zero padding the icon fills its view, unlike the 10 dp inset used by the wait-pay
        // and wait-send presenters.
        view.setPadding(0,0,0,0)
    }

    override fun setStatusTitle(view: TextView) {
        view.text = orderDetailData.order_status_text
    }

    override fun setStatusDesc(view: TextView) {
        // "5" is supplied as the format argument of receive_goods_tip_.
        view.text = resToString(R.string.receive_goods_tip_,"5")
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
        // Step 4 is the selected step here, and it is made visible explicitly because the wait-pay
        // and wait-send presenters hide it. Step 2 stays hidden, step 3 is untouched, and steps 1
        // and 5 get the unselected icon, color and size.
        ivStep1.setImageResource(unSelectIcon)
        tvStep1.setTextColor(unSelectColor)
        ivStep1.getLayoutParams()?.apply {
            width = unselectIconWidth
            height = unselectIconWidth
        }
        ivStep2.isVisible = false
        tvStep2.isVisible = false
        ivStep4.isVisible = true
        tvStep4.isVisible = true
        ivStep4.setImageResource(selectIcon)
        tvStep4.setTextColor(selectColor)
        ivStep4.getLayoutParams()?.apply {
            width = selectIconWidth
            height = selectIconWidth
        }
        ivStep5.setImageResource(unSelectIcon)
        tvStep5.setTextColor(unSelectColor)
        ivStep5.getLayoutParams()?.apply {
            width = unselectIconWidth
            height = unselectIconWidth
        }
    }

    override fun setPaymentTime(view: TextView) {
        view.isVisible = true
        // Payment has already happened in this state, so pay_time is inserted through the
        // pay_time_ format string.
        view.text = resToString(R.string.pay_time_,orderDetailData.pay_time)
    }

    override fun setActionRightText(view: TextView) {
        view.text = resToString(R.string.sure_receive_goods)
    }

    override fun setActionLeftText(view: TextView) {
        view.text = resToString(R.string.look_express)
    }

    override fun onActionRightClick() {
        context.get()?.apply {
            // A null message gives no toast and no reload. A non-null one is shown, and then
            // getOrderDetail() refreshes the screen with the new status.
            requestApi("confirmReceiveGoods") { msg -> msg?.let { AppToast.toast(it);getOrderDetail() } }
        }

    }

    override fun onActionLeftClick() {
        context.get()?.apply {
            requestDataApi<Any>("lookExpress"){

            }
        }
    }

}
