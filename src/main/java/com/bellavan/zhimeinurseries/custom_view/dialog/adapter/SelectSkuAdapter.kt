/*
 * Renders one row per spec group: the group name as a title and its options as tags in an
 * AutoTagLayout. Each tag is added with its isSelect flag, so the shown selection comes only from
 * the data. Tag clicks in every row go to the single listener passed in at construction.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsSpecBean
import com.bellavan.zhimeinurseries.custom_view.AutoTagLayout
import com.bellavan.zhimeinurseries.utils.ScreenUtils

class SelectSkuAdapter(private val listener: AutoTagLayout.OnItemClickListener) :
    BaseQuickAdapter<GoodsSpecBean, BaseViewHolder>(R.layout.item_goods_detail_sku) {

    override fun convert(holder: BaseViewHolder, item: GoodsSpecBean) {
        holder.setText(R.id.tvItem_sku_title, item.name)
        val autoTagLayout = holder.getView<AutoTagLayout>(R.id.autoItem_sku_content)
        autoTagLayout.setIndex(holder.adapterPosition)
        // Spacing is given in dp and converted to pixels, so it scales with screen density.
        autoTagLayout.setPadding(ScreenUtils.dip2px(18f))
        autoTagLayout.setPadding_vertical(ScreenUtils.dip2px(6f))
        autoTagLayout.setLayout_margin(ScreenUtils.dip2px(15f))
        autoTagLayout.setMargin(ScreenUtils.dip2px(10f))
        // A null item_list leaves the row with a title and no tags.
        item.item_list?.forEach {
            autoTagLayout.addItem(it.item, it.isSelect)
        }
        autoTagLayout.setOnItemClickListener(listener)
    }
}
