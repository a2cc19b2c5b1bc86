/*
 * Turns school activity entries into fixed-width cards in a row. Each bind loads the cover with
 * rounded top corners and fills in the title, description and sign-up count. It then styles the
 * sign-up button from the status field and resizes the row. The width and end margin are set again
 * on every bind, because a recycled holder keeps the layout params from its previous position.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.SchoolActivityBean
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.resToString

class HomeActivityAdapter : BaseQuickAdapter<SchoolActivityBean, BaseViewHolder>(R.layout.item_home_activity) {
    override fun convert(holder: BaseViewHolder, item: SchoolActivityBean) = holder.run {

        GlideUtils.topRadius(item.logo, 10, getView(R.id.ivItem_homeActivity), true)
        setText(R.id.tvItem_homeActivity_title, item.title)
        setText(R.id.tvItem_homeActivity_desc, item.desc)
        setText(R.id.tvItem_homeActivity_signUpNum, resToString(R.string.have_sign_up_num, item.apply_num.toString()))
        // A status of 1 shows the already-signed-up text. Any other value, 0 included, shows the
        // sign-up prompt. The background and text color below use the same test, so all three must
        // change together.
        setText(
            R.id.tvItem_homeActivity_signUp, if (item.status == 1) {
                R.string.already_sign_up
            } else {
                R.string.sign_up
            }
        )
        setBackgroundResource(
            R.id.tvItem_homeActivity_signUp,
            if (item.status == 1) R.drawable.shape_gray_half else R.drawable.shape_btn_org_round_half
        )
        setTextColorRes(R.id.tvItem_homeActivity_signUp, if (item.status == 1) R.color.black999 else R.color.white)
        // Integer math gives 217/375 of the screen width. On a 1080 px screen, 1080 * 217 =
        // 234360, and 234360 / 375 = 624 px.
        val itemWidth = ScreenUtils.screenWidth() * 217 / 375

        (itemView.layoutParams as RecyclerView.LayoutParams).apply {
            width = itemWidth
            // Only the last position gets the 15 dp end margin. Every other row is reset to 0 so
            // that a holder recycled from the last slot drops its margin.
            marginEnd = if (layoutPosition == data.size - 1) ScreenUtils.dip2px(15f) else 0
        }
        // convert must return Unit, and without this line the run block would return the
        // LayoutParams from apply.
        Unit
    }

}
