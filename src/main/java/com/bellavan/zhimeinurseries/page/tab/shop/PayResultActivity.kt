/*
 * Shown after a successful payment. It broadcasts a "pay_finish" event once on start, and its two
 * buttons either close it or close it and open the order list.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.view.View

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.page.base.BaseActivity
import com.bellavan.zhimeinurseries.page.tab.mine.MyOrderActivity
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent

import kotlinx.android.synthetic.main.act_pay_result.*

class PayResultActivity : BaseActivity() {
    override val title: String = resToString(R.string.pay_success)
    override val layoutId: Int = R.layout.act_pay_result

    override fun begin() {
        // Sent once from begin to every subscriber of EventBean messages.
        EventBean("pay_finish").sendEvent()
    }

    override fun setViewListener(): List<View> = listOf(tvPayResult_continue, tvPayResult_lookOrder)

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.tvPayResult_continue -> finish()
            R.id.tvPayResult_lookOrder -> {
                // finish only marks the activity to close, so the next line can still start the
                // order list, and this page does not stay beneath it.
                finish()
                openActivity(MyOrderActivity::class.java)
            }
        }
    }
}
