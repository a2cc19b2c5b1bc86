/*
 * Binds each favourited item to an item_collection row. The logo is loaded through
 * GlideUtils.radius, the title and description are set directly, and the price and collect count
 * are formatted through string resources with resToString. Paging comes from BaseLoadMoreAdapter.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.CollectionItemBean
import com.bellavan.zhimeinurseries.page.base.BaseLoadMoreAdapter
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.resToString

class CollectionGoodsAdapter : BaseLoadMoreAdapter<CollectionItemBean>(R.layout.item_collection) {
    override fun convert(holder: BaseViewHolder, item: CollectionItemBean) {
        GlideUtils.radius(
            item.logo,
            5,
            holder.getView(R.id.ivItem_collection_logo)
        )
        holder.setText(R.id.tvItem_collection_name, item.title)
        holder.setText(R.id.tvItem_collection_desc, item.desc)
        // collect_num is turned into a string before formatting, while price is passed as it is.
        holder.setText(R.id.tvItem_collection_price, resToString(R.string.price_, item.price))
        holder.setText(
            R.id.tvItem_collection_num,
            resToString(R.string.collection_num_, item.collect_num.toString())
        )
    }
}
