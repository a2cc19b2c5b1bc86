/*
 * Shows an order's goods on the pay screen from BaseOrderGoodsBean items: cover, name and SKU text
 * only, with no count or price.
 */
package com.bellavan.zhimeinurseries.page.tab.shop.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.BaseOrderGoodsBean
import com.bellavan.zhimeinurseries.utils.GlideUtils

/**
 * @Description: 支付购物车适配器
 */
class PayCartAdapter : BaseQuickAdapter<BaseOrderGoodsBean, BaseViewHolder>(R.layout.item_cart_pay) {
    override fun convert(holder: BaseViewHolder, item: BaseOrderGoodsBean) {
        GlideUtils.simpleLoadImage(
            item.goods_logo,
            holder.getView(R.id.ivItem_cart_cover)
        )
        holder.setText(R.id.tvItem_cart_name, item.goods_name)
        // sku_info goes into the size field as given, without formatting.
        holder.setText(
            R.id.tvItem_cart_size,
            item.sku_info
        )
    }
}
