/*
 * Binds course rows whose layout depends on the constructor flag. When the score is shown, the
 * description is cut to one line and a star rating from the difficulty field appears. Otherwise
 * the description gets two lines and the rating bar is removed from the layout. The cover, title
 * and learner count are filled in either way.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.HomeCourseBean
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.resToString

/**
 * showScore is fixed for the adapter's lifetime, so every row in one list uses the same mode.
 */
class HomeCourseAdapter(private val showScore: Boolean) :
    BaseQuickAdapter<HomeCourseBean, BaseViewHolder>(R.layout.item_home_course) {
    override fun convert(holder: BaseViewHolder, item: HomeCourseBean) = holder.run {

        GlideUtils.radius(item.logo, 10, getView(R.id.ivItem_course_cover), true)
        setText(R.id.tvItem_course_title, item.title)
        val desView = getView<TextView>(R.id.tvItem_course_desc)
        desView.text = item.desc
        val ratingView = getView<RatingBar>(R.id.ratingItem_course_score)
        setVisible(R.id.tvItem_course_score, showScore)
        if (showScore) {
            desView.maxLines = 1
            ratingView.visibility = View.VISIBLE
            // The star count comes straight from difficulty_star; for example, 3 gives a rating of
            // 3.0.
            ratingView.rating = item.difficulty_star.toFloat()
        } else {
            desView.maxLines = 2
            ratingView.visibility = View.GONE
        }
        setText(R.id.tvItem_course_listenNum, resToString(R.string.listener_num_, item.learn_num.toString()))
        Unit
    }
}
