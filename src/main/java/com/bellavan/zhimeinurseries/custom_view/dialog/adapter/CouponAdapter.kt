/*
 * Binds each GoodsCouponBean to a coupon card showing amount, threshold and validity, then picks
 * the card style and status badge. The style depends on whether the coupon is received and whether
 * the chosen sku's price times goodsNum reaches limit_money. The badge depends on is_receive,
 * is_use and whether end_time has passed at bind time. goodsNum and selectSku are fixed at
 * construction, so another quantity or sku needs a new adapter.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsCouponBean
import com.bellavan.zhimeinurseries.bean.response.GoodsSkuBean
import com.bellavan.zhimeinurseries.utils.DateTimeUtils
import com.bellavan.zhimeinurseries.utils.Logger
import com.bellavan.zhimeinurseries.utils.resToString
import java.math.BigDecimal

class CouponAdapter(private val goodsNum: Int, private val selectSku: GoodsSkuBean?) :
    BaseQuickAdapter<GoodsCouponBean, BaseViewHolder>(R.layout.item_coupon) {

    private val log: Logger = Logger.get(javaClass.name)

    override fun convert(holder: BaseViewHolder, item: GoodsCouponBean) {
        holder.setText(R.id.tvItem_coupon_price, item.money.toString())
            .setText(R.id.tvItem_coupon_limit, resToString(R.string.coupon_limit_, item.limit_money.toString()))
            .setText(R.id.tvItem_coupon_date, "${item.start_time} - ${item.end_time}")
            .setText(
                R.id.tvItem_coupon_status,
                if (item.is_receive == 0) R.string.receive_coupon else R.string.now_use
            )

        // Without a selected sku the coupon counts as usable
        val isLargeMoney = selectSku?.let {
            // BigDecimal keeps the product exact, and >= compares by value, not scale. For
            // example, price 12.5 with goodsNum 3 gives 37.5, which meets a limit_money of 30.
            BigDecimal(it.price).multiply(BigDecimal(goodsNum)) >= BigDecimal(item.limit_money)
        } ?: true

        // Only a received coupon whose threshold is met gets the use style. An unreceived or
        // below-threshold coupon keeps the get style.
        holder.setBackgroundResource(
            R.id.consItem_coupon_content,
            if (item.is_receive == 0 || !isLargeMoney) R.drawable.shape_coupon_bg_get else R.drawable.shape_coupon_bg_use
        )
            .setImageResource(
                R.id.ivItem_coupon_status_bg,
                if (item.is_receive == 0 || !isLargeMoney) R.drawable.img_coupon_get else R.drawable.img_coupon_have
            )

        val limitDate = DateTimeUtils.endTimeToLong(item.end_time)
        val now = System.currentTimeMillis()
        // The coupon counts as expired once now reaches that end.
        val isInDate = limitDate > now
        log.d("limitDate = $limitDate | now = $now")


        holder.setVisible(R.id.ivItem_coupon_status, !isInDate || item.is_receive == 1)
            .setEnabled(R.id.tvItem_coupon_status, isInDate)
            .setImageResource(
                R.id.ivItem_coupon_status,
                when {
                    !isInDate -> R.drawable.icon_coupon_invalid
                    item.is_use != 0 -> R.drawable.icon_coupon_used
                    item.is_receive == 1 -> R.drawable.icon_coupon_have
                    else -> 0
                }
            )
    }
}
