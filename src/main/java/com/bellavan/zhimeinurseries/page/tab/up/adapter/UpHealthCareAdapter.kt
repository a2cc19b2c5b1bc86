/*
 * Binds health messages to rows of item_health_care, filling the header image from logo, then the
 * date, title and content, and then a status label. The status code picks one string and drawable
 * pair, so the label's text and tag shape always change together.
 */
package com.bellavan.zhimeinurseries.page.tab.up.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.HealthMsgBean
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.resToString

class UpHealthCareAdapter :
    BaseQuickAdapter<HealthMsgBean, BaseViewHolder>(R.layout.item_health_care) {
    override fun convert(holder: BaseViewHolder, item: HealthMsgBean) {
        GlideUtils.simpleLoadImage(item.logo, holder.getView(R.id.ivItem_healCare_headImg))
        holder.setText(R.id.tvItem_healthCare_date, item.create_time)
        holder.setText(R.id.tvItem_healthCare_title, item.title)
        holder.setText(R.id.tvItem_healthCare_desc, item.content)
        // Codes 0 to 3 map in order to unread, read, unfinished and finished, each with the
        // matching shape_read_tag_N background. Any other code leaves the label as the reused
        // holder last set it.
        when (item.status) {
            0 -> {
                holder.setText(R.id.tvItem_healthCare_status, R.string.unread.resToString())
                holder.setBackgroundResource(
                    R.id.tvItem_healthCare_status,
                    R.drawable.shape_read_tag_0
                )
            }
            1 -> {
                holder.setText(R.id.tvItem_healthCare_status, R.string.have_read.resToString())
                holder.setBackgroundResource(
                    R.id.tvItem_healthCare_status,
                    R.drawable.shape_read_tag_1
                )
            }
            2 -> {
                holder.setText(R.id.tvItem_healthCare_status, R.string.un_finish.resToString())
                holder.setBackgroundResource(
                    R.id.tvItem_healthCare_status,
                    R.drawable.shape_read_tag_2
                )
            }
            3 -> {
                holder.setText(R.id.tvItem_healthCare_status, R.string.have_finish.resToString())
                holder.setBackgroundResource(
                    R.id.tvItem_healthCare_status,
                    R.drawable.shape_read_tag_3
                )
            }
        }
    }
}
