/*
 * Binds daily observation entries: the teacher avatar, name, update time and text, plus a nested
 * three-column grid of pictures followed by videos. Each bind builds a new media list and a new
 * inner adapter in limited mode, which caps the grid at nine cells. Clicks in the grid go to one
 * of three constructor callbacks. When there are more than nine items, the ninth cell sends the
 * whole list to the look-more callback. Otherwise a video cell passes its URL to the video
 * callback and any other cell to the image callback.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.LogoBean
import com.bellavan.zhimeinurseries.bean.response.ObserveDailyInfoBean
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.setGridLayoutManager

class WatchReportDailyAdapter(
    private val onLookMore: (ArrayList<LogoBean>) -> Unit,
    private val onImgClick: (String) -> Unit,
    private val onVideoClick: (String) -> Unit
) : BaseQuickAdapter<ObserveDailyInfoBean, BaseViewHolder>(R.layout.item_watch_daily) {

    override fun convert(holder: BaseViewHolder, item: ObserveDailyInfoBean) = holder.run {
        GlideUtils.radius(item.teacher_logo,13,  getView(R.id.ivItem_watch_daily_head), true)
        setText(R.id.tvItem_watch_daily_name, item.teacher_name)
        setText(R.id.tvItem_watch_daily_time, item.update_time)
        setText(R.id.tvItem_watch_daily_content, item.content)

        val recyclerView: RecyclerView = getView(R.id.recyclerItem_watch_daily)

        // A new list on each bind keeps media from a recycled row out of this one.
        val datas = arrayListOf<LogoBean>()

        // Pictures go in first and videos after. For example, 7 pictures and 4 videos give 11
        // items; the grid shows 9, and its overlay counts 2.
        if(!item.pic_list.isNullOrEmpty()) datas.addAll(item.pic_list)

        if(!item.video_list.isNullOrEmpty()) {
            item.video_list.forEach {
                // The flag is written onto the beans from item.video_list, so those objects stay
                // marked as videos after this bind.
                it.isVideo = true
                datas.add(it)
            }
        }


        // true turns on the nine-cell cap. The layout manager is set again on every bind along
        // with the new adapter.
        val imgAdapter = WatchReportDailyImageAdapter(datas,true).also {
            recyclerView.setGridLayoutManager(3)
            recyclerView.adapter = it
        }

        // A new click listener is attached to each new inner adapter, so every row routes its own
        // grid clicks.
        setImageClickListener(imgAdapter)
        Unit
    }

    private fun setImageClickListener(adapter: WatchReportDailyImageAdapter){
        adapter.setOnItemClickListener {
            // The size check ignores any click whose position falls outside the list.
            clickedAdapter, _, position -> if(position < clickedAdapter.data.size){
                // The cast is needed because the click callback hands back a generically typed
                // adapter.
                val item = clickedAdapter.data[position] as LogoBean
                when{
                    // Index 8 is the ninth cell, carrying the "more" overlay when there are more
                    // than nine. Clicking it then passes the whole list instead of opening that item.
                    position == 8 && clickedAdapter.data.size > 9 -> onLookMore.invoke(clickedAdapter.data as ArrayList<LogoBean>)
                    // The video test comes after the look-more case, so a video at index 8 with
                    // more than nine items opens the full list instead of playing.
                    item.isVideo -> onVideoClick.invoke(item.logo)
                    else -> onImgClick.invoke(item.logo)
                }
            }
        }
    }

}
