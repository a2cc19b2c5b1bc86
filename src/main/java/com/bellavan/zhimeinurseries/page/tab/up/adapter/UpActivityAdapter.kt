/*
 * Binds school activity entries to rows of item_up_school_activity. Each row gets a cover image
 * from the logo URL, the creation time, the title, and a status label whose text and background
 * both follow the status code.
 */
package com.bellavan.zhimeinurseries.page.tab.up.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.SchoolActivityBean
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.resToString

class UpActivityAdapter :
    BaseQuickAdapter<SchoolActivityBean, BaseViewHolder>(R.layout.item_up_school_activity) {
    override fun convert(holder: BaseViewHolder, item: SchoolActivityBean) {
        GlideUtils.simpleLoadImage(item.logo, holder.getView(R.id.ivItem_up_activity_cover))

        holder.setText(R.id.tvItem_up_activity_date, item.create_time)
        holder.setText(R.id.tvItem_up_activity_desc, item.title)

        // Only status 0 and 1 are handled. Any other value sets nothing, so the label keeps
        // whatever text and background the reused holder last had.
        when (item.status) {
            0 -> {
                holder.setText(R.id.tvItem_up_activity_status, R.string.no_join.resToString())
                holder.setBackgroundResource(
                    R.id.tvItem_up_activity_status,
                    R.drawable.shape_activity_status_no_join
                )
            }
            1 -> {
                holder.setText(R.id.tvItem_up_activity_status, R.string.have_join.resToString())
                holder.setBackgroundResource(
                    R.id.tvItem_up_activity_status,
                    R.drawable.shape_activity_status_join
                )
            }
        }
    }
}
