/*
 * Binds each observation plan item into an item_watch_plane row. The logo is loaded into the image
 * view, the color becomes the row's background, and the name and title fill the two text views.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.ObservePlanBean
import com.bellavan.zhimeinurseries.utils.GlideUtils

class WatchReportPlaneAdapter : BaseQuickAdapter<ObservePlanBean, BaseViewHolder>(R.layout.item_watch_plane) {
    override fun convert(holder: BaseViewHolder, item: ObservePlanBean) {
        GlideUtils.simpleLoadImage(item.logo, holder.getView(R.id.ivItem_watch_plane_logo))
        // item.color goes through GlideUtils onto the whole row view, not onto a child view.
        GlideUtils.simpleLoadToBg(item.color, holder.itemView)
        holder.setText(R.id.tvItem_watch_plane_name, item.name)
        holder.setText(R.id.tvItem_watch_plane_content, item.title)
    }
}
