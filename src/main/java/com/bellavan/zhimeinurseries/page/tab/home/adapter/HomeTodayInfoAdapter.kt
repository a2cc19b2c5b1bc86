/*
 * Fills a daily info row with the title, the detail text and an image loaded from the detail logo
 * URL, and puts a green rounded shape behind the image view.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.DailyBean
import com.bellavan.zhimeinurseries.utils.GlideUtils

class HomeTodayInfoAdapter : BaseQuickAdapter<DailyBean, BaseViewHolder>(R.layout.item_today_info) {
    override fun convert(holder: BaseViewHolder, item: DailyBean) = holder.run {

        setText(R.id.tvItem_todayInfo_title, item.title)
        setText(R.id.tvItem_todayInfo_desc, item.daily_detail)
        GlideUtils.simpleLoadImage(item.daily_detail_logo, getView(R.id.ivItem_todayInfo_logo))
        // The same backdrop is set on every bind, whatever the row's data.
        setBackgroundResource(R.id.ivItem_todayInfo_logo, R.drawable.shape_green_round)
        Unit

    }

}
