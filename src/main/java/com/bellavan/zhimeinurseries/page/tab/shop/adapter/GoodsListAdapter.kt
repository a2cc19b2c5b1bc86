/*
 * Fills item_goods cells for GoodsListBean items through the shared load-more base adapter: cover
 * image, title, formatted price and sold count, then sizes the cover as a square.
 */
package com.bellavan.zhimeinurseries.page.tab.shop.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsListBean
import com.bellavan.zhimeinurseries.page.base.BaseLoadMoreAdapter
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.resToString

class GoodsListAdapter :
    BaseLoadMoreAdapter<GoodsListBean>(R.layout.item_goods) {
    override fun convert(holder: BaseViewHolder, item: GoodsListBean) {
        val cover = holder.getView<ImageView>(R.id.ivItem_goods_cover)
        GlideUtils.simpleLoadImage(item.entity_logo, cover)
        holder.setText(R.id.tvItem_goods_name, item.entity_title)
        // The price goes through the price_ string resource rather than being shown raw.
        holder.setText(
            R.id.tvItem_goods_price,
            resToString(R.string.price_, item.entity_price)
        )
        // The sold count is an Int turned into a string before it fills the sold_num_ resource.
        holder.setText(
            R.id.tvItem_goods_sold,
            resToString(R.string.sold_num_, item.num.toString())
        )
        // The cover side is half the width returned for a 30f margin, truncated to Int; a result
        // of 690 gives 345 px for both width and height.
        ScreenUtils.viewWidthOfMarginScreen(30f).div(2f).toInt().also {
            cover.layoutParams.width = it
            cover.layoutParams.height = it
        }
    }
}
