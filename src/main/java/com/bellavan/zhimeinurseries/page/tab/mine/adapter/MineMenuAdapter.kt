/*
 * Fills each menu cell from a MineMenuBean: logoRes becomes the icon, logoBgRes the background of
 * the bg view, and name the label. It extends BaseQuickAdapter directly, so it has no load-more
 * paging.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.MineMenuBean

class MineMenuAdapter : BaseQuickAdapter<MineMenuBean, BaseViewHolder>(R.layout.item_mine_menu) {

    override fun convert(holder: BaseViewHolder, item: MineMenuBean) {
        holder.setImageResource(R.id.ivItem_mine_menu_logo, item.logoRes)
        holder.setBackgroundResource(R.id.ivItem_mine_menu_bg, item.logoBgRes)
        holder.setText(R.id.tvItem_mine_menu_name, item.name)
    }
}
