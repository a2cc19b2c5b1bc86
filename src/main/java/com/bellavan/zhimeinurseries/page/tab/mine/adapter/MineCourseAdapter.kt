/*
 * Binds a course to an item_mine_course row: the cover image, title, description, difficulty stars
 * and learner count, plus an action label fixed when the adapter is built.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.adapter

import android.widget.RatingBar
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.MineCourseBean
import com.bellavan.zhimeinurseries.page.base.BaseLoadMoreAdapter
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.resToString

/**
 * action is the same text on every row, so one instance shows one kind of action; a different
 * label needs another adapter.
 */
class MineCourseAdapter(private val action: String) :
    BaseLoadMoreAdapter<MineCourseBean>(R.layout.item_mine_course) {
    override fun convert(holder: BaseViewHolder, item: MineCourseBean) {
        // The cover uses GlideUtils.radius with 10 and a trailing true, where the collection list
        // uses 5 and no flag.
        GlideUtils.radius(item.logo, 10, holder.getView(R.id.ivItem_mine_courseCover), true)
        holder.setText(R.id.tvItem_mine_courseTitle, item.title)
        holder.getView<TextView>(R.id.tvItem_mine_courseDesc).text = item.desc
        // difficulty_star is a whole number that goes straight to the RatingBar as that many stars.
        holder.getView<RatingBar>(R.id.ratingItem_mine_courseScore).rating = item.difficulty_star.toFloat()
        holder.setText(
            R.id.tvItem_mine_courseStudyNum,
            resToString(R.string.have_study_num_, item.learn_or_apply_num.toString())
        )

        holder.setText(R.id.tvItem_mine_courseStudy, action)
    }
}
