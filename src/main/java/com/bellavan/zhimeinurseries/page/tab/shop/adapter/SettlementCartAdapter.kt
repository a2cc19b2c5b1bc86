/*
 * Binds ShoppingCartBean items into item_cart_settlement rows, showing cover, name, SKU text,
 * quantity and formatted price; unlike ShoppingCartAdapter it has no selection icon.
 */
package com.bellavan.zhimeinurseries.page.tab.shop.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.ShoppingCartBean
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.resToString

/**
 * @Description: 支付购物车适配器
 */
class SettlementCartAdapter :
    BaseQuickAdapter<ShoppingCartBean, BaseViewHolder>(R.layout.item_cart_settlement) {
    override fun convert(holder: BaseViewHolder, item: ShoppingCartBean) {
        GlideUtils.simpleLoadImage(
            item.goods_logo,
            holder.getView(R.id.ivItem_cart_cover)
        )
        holder.setText(R.id.tvItem_cart_name, item.goods_name)
        holder.setText(
            R.id.tvItem_cart_size,
            item.goods_skuinfo
        )
        // The quantity gets an "x " prefix, so goods_num 3 shows as "x 3".
        holder.setText(R.id.tvItem_cart_count, "x ${item.goods_num}")
        // The price is filled into the price_ string resource, unlike the raw price in the cart
        // list.
        holder.setText(
            R.id.tvItem_cart_price,
            resToString(R.string.price_, item.price)
        )
    }
}
