/*
 * Shows the coupons in a cancelable dialog and reports the user's choice through
 * OnCouponSelectListener. The selection lives in each GoodsCouponBean's is_use flag: the item
 * click handler flips those flags and passes the listener the chosen coupon, or null when the one
 * in use is cleared.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsCouponBean
import com.bellavan.zhimeinurseries.custom_view.dialog.adapter.SettlementCouponAdapter
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager

class CouponSettlementDialog(private val data:List<GoodsCouponBean>, private val listener:OnCouponSelectListener): BaseFragmentDialog(){
    override val layoutRes: Int = R.layout.layout_recycler

    override val title: String = resToString(R.string.please_use_coupon)

    override val cancelAble: Boolean = true

    private val mAdapter by lazy { SettlementCouponAdapter() }

    override fun beginBusiness() {
        requireView().findViewById<RecyclerView>(R.id.recyclerJust).setLinearLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.recyclerJust).adapter = mAdapter
        mAdapter.addChildClickViewIds(R.id.tvItem_coupon_status)
        mAdapter.setList(data)
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val list = adapter.data
            // Taps at a position past the end of the adapter's list do nothing.
            if(position < list.size){
                val bean = list[position] as GoodsCouponBean
                // Tapping the coupon in use clears it; tapping another one selects only that one
                if(bean.is_use == 1){
                    // Clearing keeps the dialog open and redraws only this row, so the user can
                    // then pick another coupon.
                    bean.is_use = 0
                    mAdapter.notifyItemChanged(position)
                    listener.onCouponSelect(null)
                }else{
                    // Tapping position 2 of four coupons leaves is_use as 0, 0, 1, 0. No rows are
                    // redrawn because the dialog closes next.
                    for ((index, item) in list.withIndex()) {
                        (item as GoodsCouponBean).is_use = if(index == position) 1 else 0
                    }
                    listener.onCouponSelect(bean)
                    dismiss()
                }
            }
        }
    }

    interface OnCouponSelectListener{
        fun onCouponSelect(coupon:GoodsCouponBean?)
    }
}
