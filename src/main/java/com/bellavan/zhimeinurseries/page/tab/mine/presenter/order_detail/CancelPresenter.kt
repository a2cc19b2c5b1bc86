/*
 * Renders the detail page of a cancelled order and handles its two action buttons. The view
 * setters fill in the status icon, title, the five-step row and the pay time. The click handlers
 * fetch the activity through the weak reference and do nothing if it is gone. The right button
 * deletes the order through the base class's signed request. The left button reopens the page of
 * the order's first item, as goods or as a course, depending on the entity type.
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

class CancelPresenter(override val orderDetailData: OrderDetailResponse,override val context: WeakReference<OrderDetailActivity>): BaseOrderDetailPresenter() {
    override fun setStatusIcon(view: ImageView) {
        view.setImageResource(R.drawable.icon_oeder_status_finish)
        val padding = ScreenUtils.dip2px(10f)
        view.setPadding(padding,padding,padding,padding)
    }

    override fun setStatusTitle(view: TextView) {
        view.text = orderDetailData.order_status_text
    }

    /**
     * A cancelled order has no description: clears the one shown before (wait-pay's, when a cancel reloads the page).
     */
    override fun setStatusDesc(view: TextView) {
        view.text = ""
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
        // Step 1 becomes an unselected dot, steps 2 and 4 are hidden, and step 5 is highlighted.
        // Step 3 is not touched, so it keeps whatever state the layout gave it.
        ivStep1.setImageResource(unSelectIcon)
        tvStep1.setTextColor(unSelectColor)
        // layoutParams can be null before the view has been laid out; the safe call then skips the
        // resize instead of throwing.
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
        // The order's pay_time is formatted into the pay_time_ string resource.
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
            // Only a non-null message acts: it is toasted, a delete result code is set for the
            // caller, and the page closes. A null response leaves the page open with no feedback.
            requestApi("deleteOrder"){ msg ->
                msg?.let {
                    AppToast.toast(it)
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

            // An entity_type of 0 opens the goods page using the first item's id as a string. Any
            // other value opens the course page with the raw id.
            if(type==0){
                // A null or empty item list shows no_entity. Because apply is inline, this return
                // exits onActionLeftClick itself.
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
