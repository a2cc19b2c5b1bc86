/*
 * Binds one goods line inside an order card: the logo through GlideUtils.simpleLoadImage, then the
 * name, SKU text, quantity and price. MyOrderAdapter creates one of these for each order row.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.OrderGoodsBean
import com.bellavan.zhimeinurseries.utils.GlideUtils

class OrderGoodsAdapter : BaseQuickAdapter<OrderGoodsBean, BaseViewHolder>(R.layout.item_order_child) {

    override fun convert(holder: BaseViewHolder, item: OrderGoodsBean) {
        GlideUtils.simpleLoadImage(item.goods_logo, holder.getView(R.id.ivItem_order_child_logo))
        holder.setText(R.id.tvItem_order_child_name, item.goods_name)
        holder.setText(R.id.tvItem_order_child_sku, item.sku_info)

        // The quantity is prefixed with "x ", so 3 shows as "x 3".
        holder.setText(R.id.tvItem_order_child_num, "x " + item.goods_num)
        holder.setText(R.id.tvItem_order_child_price, item.goods_price)

    }
}
