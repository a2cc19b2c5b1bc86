/*
 * Shows the editable shopping cart from a list passed in by the caller, which backs the adapter,
 * binding selection state, cover, name, SKU, count and price into item_cart rows.
 */
package com.bellavan.zhimeinurseries.page.tab.shop.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.ShoppingCartBean
import com.bellavan.zhimeinurseries.utils.GlideUtils

/**
 * @Description: 购物车
 */
class ShoppingCartAdapter(list: ArrayList<ShoppingCartBean>) :
    BaseQuickAdapter<ShoppingCartBean, BaseViewHolder>(R.layout.item_cart, list) {
    override fun convert(holder: BaseViewHolder, item: ShoppingCartBean) {
        // Only selected == 1 shows the selected icon; 0 or any other value shows the unselected
        // one, so the icon follows the bean field on each rebind.
        holder.setImageResource(
            R.id.ivItem_cart_select,
            if (item.selected == 1) {
                R.drawable.icon_cart_select
            } else {
                R.drawable.icon_cart_un_select
            }
        )
        GlideUtils.simpleLoadImage(
            item.goods_logo,
            holder.getView(R.id.ivItem_cart_cover)
        )
        holder.setText(R.id.tvItem_cart_name, item.goods_name)
        holder.setText(
            R.id.tvItem_cart_size,
            item.goods_skuinfo
        )
        // The count shows as a bare number such as "3", without the "x " prefix used at
        // settlement.
        holder.setText(R.id.tvItem_cart_count, "${item.goods_num}")
        // price is shown as stored, without the price_ format.
        holder.setText(
            R.id.tvItem_cart_price,
            item.price
        )
    }
}
