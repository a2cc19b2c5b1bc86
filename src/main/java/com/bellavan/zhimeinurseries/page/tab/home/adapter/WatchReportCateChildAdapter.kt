/*
 * Renders each observed item with three status pills. Status 1 colors the first pill red, 2 colors
 * the second yellow and 3 colors the third green; the other pills stay grey. Rows alternate
 * between gray and white backgrounds by position.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.ObserveCateItemBean
import com.bellavan.zhimeinurseries.utils.toColor

class WatchReportCateChildAdapter : BaseQuickAdapter<ObserveCateItemBean, BaseViewHolder>(R.layout.item_watch_cate_child) {

    override fun convert(holder: BaseViewHolder, item: ObserveCateItemBean) = holder.run {
        setText(R.id.tvItem_watch_cate_child_name, item.title)
        // At most one pill is colored, and a status outside 1 to 3 leaves all three grey.
        setBackgroundResource(R.id.tvItem_watch_cate_child_develop,if (item.status == 1) R.drawable.shape_red2_half else R.drawable.shape_gray2_half)

        setBackgroundResource(R.id.tvItem_watch_cate_child_noDevelop,
            if (item.status == 2) R.drawable.shape_yellow2_half else R.drawable.shape_gray2_half)
        setBackgroundResource(R.id.tvItem_watch_cate_child_master,
            if (item.status == 3) R.drawable.shape_green2_half else R.drawable.shape_gray2_half)

        // Even positions are gray and odd ones white: position 0 is gray and 1 is white. The
        // stripes follow the position, so rows must be rebound after inserts or removals to keep
        // alternating. As the last expression this call already yields Unit, so no trailing Unit
        // is needed.
        itemView.setBackgroundColor(toColor(if (holder.adapterPosition % 2 == 0) R.color.gray else R.color.white))
    }
}
