/*
 * Builds the order detail screen for an order awaiting payment. Each override fills one header,
 * step or action view from the OrderDetailResponse passed in, using the icons, colors and widths
 * inherited from BaseOrderDetailPresenter. The right action sends the order to PayActivity, and
 * the left one asks for confirmation before cancelling. The activity is held through a
 * WeakReference, so each action reads it with get() only when the click happens.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail

import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.BaseOrderGoodsBean
import com.bellavan.zhimeinurseries.bean.response.CreateOrderResponse
import com.bellavan.zhimeinurseries.bean.response.OrderDetailResponse
import com.bellavan.zhimeinurseries.custom_view.dialog.TipDialog
import com.bellavan.zhimeinurseries.page.tab.mine.OrderDetailActivity
import com.bellavan.zhimeinurseries.page.tab.shop.PayActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.resToString
import java.lang.ref.WeakReference

/**
 * description：待付款状态下的详情页视图构建
 */
class WaitPayPresenter(
    override val orderDetailData: OrderDetailResponse,
    override val context: WeakReference<OrderDetailActivity>
): BaseOrderDetailPresenter() {

    override fun setStatusIcon(view: ImageView) {
        view.setImageResource(R.drawable.icon_order_wait_pay)
        // 10 dp is converted to pixels and applied on all four sides, which insets the icon within
        // its view; WaitReceivePresenter sets this padding to zero instead.
        val padding = ScreenUtils.dip2px(10f)
        view.setPadding(padding, padding, padding, padding)
    }

    override fun setStatusTitle(view: TextView) {
        view.text = orderDetailData.order_status_text
    }

    override fun setStatusDesc(view: TextView) {
        // The time limit in the description is the literal "2小时" passed as the format argument,
        // not a value read from orderDetailData.
        view.text = resToString(R.string.pay_in_limit_time_,"2小时")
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
        // Only step 1 is drawn selected. Steps 2 and 4 are hidden, step 3 is left as the layout
        // has it, and step 5 gets the unselected icon, size and color. Sizes are changed through
        // the existing layout params, so a view with null params is not resized.
        ivStep1.setImageResource(selectIcon)
        tvStep1.setTextColor(selectColor)
        ivStep1.getLayoutParams()?.apply {
            width = selectIconWidth
            height = selectIconWidth
        }
        ivStep2.isVisible = false
        tvStep2.isVisible = false
        ivStep4.isVisible = false
        tvStep4.isVisible = false
        ivStep5.setImageResource(unSelectIcon)
        ivStep5.getLayoutParams()?.apply {
            width = unselectIconWidth
            height = unselectIconWidth
        }
        tvStep5.setTextColor(unSelectColor)
    }


    /**
     * No payment has been made yet, so the payment time line is hidden rather than filled.
     */
    override fun setPaymentTime(view: TextView) {
        view.isVisible = false
    }

    override fun setActionRightText(view: TextView) {
        view.text = resToString(R.string.payment)
    }

    override fun setActionLeftText(view: TextView) {
        view.text = resToString(R.string.cancel)
    }

    override fun onActionRightClick() {
        // Each order line is copied into a BaseOrderGoodsBean, with goods_num turned into a
        // string. PayActivity receives this list as the cart together with a CreateOrderResponse
        // that carries only the order number and the total amount.
        val list = mutableListOf<BaseOrderGoodsBean>()
        orderDetailData.order_info_list.forEach {
            BaseOrderGoodsBean(it.goods_logo,it.goods_name,it.goods_num.toString(),it.goods_price,it.sku_info).let(list::add)
        }
        val data = CreateOrderResponse(orderDetailData.order_no,orderDetailData.total_amount)
        context.get().openActivity(PayActivity::class.java, Pair(C.Key.KEY_ORDER_DATA,data), Pair(C.Key.KEY_CART_LIST,list))
    }

    override fun onActionLeftClick() {
        // If the activity is gone, nothing happens. Otherwise the lambda given to TipDialog sends
        // cancelOrder, and only a non-null reply message is toasted and followed by
        // getOrderDetail() to reload the page.
        context.get()?.apply {
            TipDialog(supportFragmentManager,{
                requestApi("cancelOrder"){ msg ->
                    msg?.let {
                        AppToast.toast(it)
                        getOrderDetail()
                    }
                }
            }).showContent(resToString(R.string.sure_cancel_order))
        }
    }


}
