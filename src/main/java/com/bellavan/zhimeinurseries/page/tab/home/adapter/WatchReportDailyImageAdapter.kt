/*
 * Lays out daily observation media as square grid cells. Each cell is a third of the width left
 * after a 74 dp margin and has a 10 dp top margin. Pictures load with rounded corners, while
 * videos show their first frame and a play icon. In limited mode, getItemCount caps the visible
 * count at nine, and the ninth cell carries an overlay counting the hidden items. Unlimited mode
 * shows every item and no overlay.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.LogoBean
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.Logger
import com.bellavan.zhimeinurseries.utils.ScreenUtils

class WatchReportDailyImageAdapter(data: MutableList<LogoBean>, private val isLimit: Boolean) :
    BaseQuickAdapter<LogoBean, BaseViewHolder>(R.layout.item_watch_daily_img, data) {
    
    private val log = Logger.get(javaClass.name)
    /**
     * Integer division drops the remainder: 1000 px of available width gives 333 px per cell.
     */
    private val imageWidth = (ScreenUtils.viewWidthOfMarginScreen(74f)) / 3

    override fun convert(holder: BaseViewHolder, item: LogoBean) = holder.run {
        val view = getView<ImageView>(R.id.ivItem_watch_daily_img)
        (itemView.layoutParams as GridLayoutManager.LayoutParams).apply {
            width = imageWidth
            height = imageWidth
            topMargin = ScreenUtils.dip2px(10f)
        }
        if(!item.isVideo)
            GlideUtils.radius(item.logo,3, view, true)
        else
            GlideUtils.loadVideoFirstFrame(item.logo,view)
        // The overlay appears only on index 8, only in limited mode, and only when items are hidden.
        setGone(R.id.consItem_watch_daily_img_more, !(holder.adapterPosition == 8 && isLimit && data.size > 9))
        // The count is written whenever there are more than nine items, even on cells whose
        // overlay is gone. With 12 items it reads "3".
        if(data.size > 9) setText(R.id.tvItem_watch_daily_num, "${data.size - 9}")
        setGone(R.id.ivItem_watch_daily_play, !item.isVideo)
        Unit
    }

    override fun getItemCount(): Int {
        // When limited, at most 9 items are shown; the 9th shows the "more" overlay
        val size = if(data.size > 9 && isLimit){
            9
        }else{
            data.size
        }

        log.d("getItemCount : $size")
        return size
    }

}
