/*
 * Shows observation categories as cards with a background image, a title and an English subtitle,
 * plus a marker on the selected card. Selection lives in each bean's selected flag, so switching
 * categories means updating those flags and refreshing the list.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.ObserveCateBean
import com.bellavan.zhimeinurseries.utils.GlideUtils

class WatchReportCateAdapter : BaseQuickAdapter<ObserveCateBean, BaseViewHolder>(R.layout.item_watch_cate) {

    override fun convert(holder: BaseViewHolder, item: ObserveCateBean) = holder.run {

        GlideUtils.simpleLoadImage(item.background, getView(R.id.ivItem_watch_cate_bg))
        setText(R.id.tvItem_watch_cate_title, item.title)
        setText(R.id.tvItem_watch_cate_subTitle, item.en_title)
        // The marker's visibility follows selected directly: true shows it and false hides it.
        setVisible(R.id.ivItem_watch_cate_select, item.selected)
        Unit
    }
}
