/*
 * Binds each coupon to an item_coupon row, setting the amount, spending limit and validity range.
 * It then styles the row from two inputs: whether end_time, read as milliseconds by DateTimeUtils,
 * is still later than the current clock (limit), and is_use.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsCouponBean
import com.bellavan.zhimeinurseries.page.base.BaseLoadMoreAdapter
import com.bellavan.zhimeinurseries.utils.DateTimeUtils
import com.bellavan.zhimeinurseries.utils.Logger
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.resToString

class MyCouponAdapter : BaseLoadMoreAdapter<GoodsCouponBean>(R.layout.item_coupon) {

    private val log = Logger.get(javaClass.name)

    override fun convert(holder: BaseViewHolder, item: GoodsCouponBean) {
        val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // Only the first row gets a 15dp top margin. Every other row sets 0, so a recycled view
        // that was once at position 0 loses the margin.
        lp.topMargin = if (holder.adapterPosition == 0) ScreenUtils.dip2px(15f) else 0

        holder.setText(R.id.tvItem_coupon_price, item.money.toString())
        holder.setText(
            R.id.tvItem_coupon_limit,
            resToString(R.string.coupon_limit_, item.limit_money.toString())
        )

        // Keeps only the part of each time before its first space and joins the two with " - ". A
        // time without a space is kept whole.
        holder.setText(
            R.id.tvItem_coupon_date,
            item.start_time.split(" ")[0] + " - " + item.end_time.split(" ")[0]
        )

        holder.setText(R.id.tvItem_coupon_status, R.string.now_use)
        val limitDate = DateTimeUtils.endTimeToLong(item.end_time)
        val now = System.currentTimeMillis()
        val limit = limitDate > now
        log.d("limitDate = $limitDate | now = $now")
        // The background is orange only for an unused coupon that has not expired; a used or
        // expired coupon gets the gray one.
        holder.setBackgroundResource(
            R.id.consItem_coupon_parent,
            if (item.is_use == 0 && limit) R.drawable.img_my_coupon_org
            else R.drawable.img_my_coupon_gray
        )

        holder.setVisible(R.id.ivItem_coupon_status, !limit || item.is_use == 1)
        // Expired wins over used, so an expired coupon with is_use 1 shows the invalid icon. An
        // unused, unexpired coupon gets 0 and the icon is hidden.
        val res = if (!limit) R.drawable.icon_coupon_invalid
        else if (item.is_use != 0) R.drawable.icon_coupon_used else 0
        holder.setImageResource(R.id.ivItem_coupon_status, res)


    }
}
