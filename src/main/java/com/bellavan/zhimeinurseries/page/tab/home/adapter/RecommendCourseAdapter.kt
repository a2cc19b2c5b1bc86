/*
 * Binds recommended courses into a shared course item layout. The cover is forced to a fixed 80 by
 * 97 dp, and the score label and rating bar the layout holds are hidden. Every row gets the same
 * button text from the constructor, while the button background follows each course's status.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.CourseRecommendBean
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.resToString

/**
 * action is the button label for all rows; it does not vary per item.
 */
class RecommendCourseAdapter(private val action: String) :
    BaseQuickAdapter<CourseRecommendBean, BaseViewHolder>(R.layout.item_mine_course) {
    /**
     * The pixel sizes are computed once when the adapter is built and reused on every bind.
     */
    private val logoWidth = ScreenUtils.dip2px(80f)
    private val logoHeight = ScreenUtils.dip2px(97f)
    override fun convert(holder: BaseViewHolder, item: CourseRecommendBean) = holder.run {
        val imgView = getView<ImageView>(R.id.ivItem_mine_courseCover)
        imgView.layoutParams.apply {
            width = logoWidth
            height = logoHeight
        }
        GlideUtils.radius(item.logo, 10, imgView, true)

        setText(R.id.tvItem_mine_courseTitle, item.title)
        getView<TextView>(R.id.tvItem_mine_courseDesc).text = item.desc
        setText(R.id.tvItem_mine_courseStudyNum, resToString(R.string.have_study_num_, item.learn_num.toString()))
        setText(R.id.tvItem_mine_courseStudy, action)
        // Status 0 gets the orange button and any other status gets grey. The label text stays the
        // same either way.
        setBackgroundResource(
            R.id.tvItem_mine_courseStudy,
            if (item.status == 0) R.drawable.shape_btn_org_round_half else R.drawable.shape_gray2_half
        )
        // Both score views are hidden on every bind, so these rows never show a score whatever the
        // data holds.
        setVisible(R.id.tvItem_mine_courseScore, false)
        setVisible(R.id.ratingItem_mine_courseScore, false)
        Unit
    }
}
