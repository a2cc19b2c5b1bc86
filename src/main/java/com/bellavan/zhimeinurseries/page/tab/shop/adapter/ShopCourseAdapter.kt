/*
 * Lists shop courses from GoodsListBean as item_mine_course rows through the load-more base
 * adapter, with a fixed cover size and the same action label on every row; the layout's score
 * views are hidden.
 */
package com.bellavan.zhimeinurseries.page.tab.shop.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsListBean
import com.bellavan.zhimeinurseries.page.base.BaseLoadMoreAdapter
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.resToString

/**
 * action is given at construction and written into every row's action text, so a different label
 * needs a new adapter.
 */
class ShopCourseAdapter(private val action: String) : BaseLoadMoreAdapter<GoodsListBean>(R.layout.item_mine_course){
    // 课程图标宽高
    private val logoWidth = ScreenUtils.dip2px(80f)
    private val logoHeight = ScreenUtils.dip2px(97f)
    override fun convert(holder: BaseViewHolder, item: GoodsListBean) {
        holder.getView<ImageView>(R.id.ivItem_mine_courseCover).apply {
            // Both sizes are converted from dp once when the adapter is built and reused for every
            // row, so covers stay 80 by 97 dp whatever the image size.
            layoutParams.width = logoWidth
            layoutParams.height = logoHeight
            GlideUtils.radius(item.entity_logo,10,this,true)
        }
        holder.setText(R.id.tvItem_mine_courseTitle,item.entity_title)
        holder.getView<TextView>(R.id.tvItem_mine_courseDesc).text = item.entity_desc
        holder.setText(
            R.id.tvItem_mine_courseStudyNum,
            resToString(R.string.have_study_num_, item.num.toString())
        )
        holder.setText(R.id.tvItem_mine_courseStudy,action)
        // The score text and rating bar are hidden on every course row.
        holder.setVisible(R.id.tvItem_mine_courseScore,false)
        holder.setVisible(R.id.ratingItem_mine_courseScore,false)
    }
}
