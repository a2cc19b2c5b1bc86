/*
 * Renders the detail page of a finished order. It has the same icon, title, step row, pay time,
 * labels and button actions as the cancelled case. The one difference is that the status
 * description shows the finish_order_tip text. Each click handler reaches the activity through the
 * weak reference and returns quietly once the activity has been collected. Delete uses the signed
 * order-number request from the base class. Buy again routes on entity_type to the goods or course
 * page of the first item.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.presenter.order_detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.OrderDetailResponse
import com.bellavan.zhimeinurseries.page.tab.mine.OrderDetailActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.openCourseDetailPage
import com.bellavan.zhimeinurseries.utils.openGoodsDetail
import com.bellavan.zhimeinurseries.utils.resToString
import java.lang.ref.WeakReference

class FinishPresenter(override val orderDetailData: OrderDetailResponse,override val context: WeakReference<OrderDetailActivity>): BaseOrderDetailPresenter() {
    override fun setStatusIcon(view: ImageView) {
        view.setImageResource(R.drawable.icon_oeder_status_finish)
        val padding = ScreenUtils.dip2px(10f)
        view.setPadding(padding,padding,padding,padding)
    }

    override fun setStatusTitle(view: TextView) {
        view.text = orderDetailData.order_status_text
    }

    override fun setStatusDesc(view: TextView) {
        view.text = R.string.finish_order_tip.resToString()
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
    ){
        // In the step row, step 1 stays a small unselected dot, steps 2 and 4 are removed from
        // layout with GONE, step 3 is left as the layout set it, and step 5 is highlighted at full
        // icon size.
        ivStep1.setImageResource(unSelectIcon)
        tvStep1.setTextColor(unSelectColor)
        // The safe call skips the resize when the view has no layout params yet.
        ivStep1.layoutParams?.run {
            width = unselectIconWidth
            height = unselectIconWidth
        }

        ivStep2.visibility= View.GONE
        tvStep2.visibility= View.GONE
        ivStep4.visibility= View.GONE
        tvStep4.visibility= View.GONE

        ivStep5.setImageResource(selectIcon)
        tvStep5.setTextColor(selectColor)
        ivStep5.layoutParams?.run {
            width = selectIconWidth
            height = selectIconWidth
        }
    }

    override fun setPaymentTime(view: TextView) {
        view.visibility= View.VISIBLE
        // pay_time is inserted as the format argument of pay_time_.
        view.text = R.string.pay_time_.resToString(orderDetailData.pay_time)
    }

    override fun setActionRightText(view: TextView) {
        view.text = R.string.delete_order.resToString()
    }

    override fun setActionLeftText(view: TextView) {
        view.text = R.string.buy_again.resToString()
    }

    override fun onActionRightClick() {
        context.get()?.apply {
            // The request is signed over order_no and a timestamp. When the server returns a null
            // message, nothing happens and the page stays open.
            requestApi("deleteOrder"){ msg ->
                msg?.let {
                    AppToast.toast(it)
                    // The result code lets the launching screen know that this order was deleted.
                    setResult(C.Code.RESULT_CODE_DELETE_ORDER)
                    finish()
                }
            }
        }
    }

    override fun onActionLeftClick() {
        context.get()?.apply {
            val type = orderDetailData.entity_type
            val infoList = orderDetailData.order_info_list

            // entity_type 0 means goods, keyed by the id as a string. Every other value goes to
            // the course page.
            if(type==0){
                // For a null or empty list, the no_entity toast is shown and the non-local return
                // ends the click handler, so first() is never called on an empty list.
                if(infoList.isNullOrEmpty()) {
                    AppToast.toast(R.string.no_entity.resToString())
                    return
                }
                openGoodsDetail(orderDetailData.order_info_list.first().goods_id.toString())
            }else{
                if(infoList.isNullOrEmpty()) {
                    AppToast.toast(R.string.no_entity.resToString())
                    return
                }
                openCourseDetailPage(false,orderDetailData.order_info_list.first().goods_id
                )
            }
        }
    }
}
