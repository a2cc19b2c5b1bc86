/*
 * Binds coupons for the settlement list: amount, threshold, a text built from limit_money and
 * money, the validity range, and a tick that mirrors is_use. The adapter keeps no selection state
 * of its own. A changed choice shows only after is_use changes on the item and the row is rebound.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsCouponBean
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.resToString

class SettlementCouponAdapter : BaseQuickAdapter<GoodsCouponBean, BaseViewHolder>(R.layout.item_coupon_settlement) {

    override fun convert(holder: BaseViewHolder, item: GoodsCouponBean) {
        holder.setText(R.id.tvItem_couponSettlement_price, item.money.toString())
            .setText(R.id.tvItem_couponSettlement_limit, resToString(R.string.coupon_limit_, item.limit_money.toString()))
            .setText(R.id.tvItem_couponSettlement_desc, "满${item.limit_money}元减${item.money}元")
            .setText(R.id.tvItem_couponSettlement_date, "${item.start_time} - ${item.end_time}")
            .setImageResource(
                R.id.ivItem_couponSettlement_select, if (item.is_use == 1) R.drawable.icon_cart_select else {
                    // The selected icon appears only when is_use is exactly 1; any other value
                    // shows the unselected icon.
                    R.drawable.icon_cart_un_select
                }
            )
        // Only the last item gets extra bottom space
        (holder.itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin =
            if (holder.adapterPosition == itemCount - 1) ScreenUtils.dip2px(20f) else 0
    }

}
