/*
 * Shows the options of one evaluation question as rows of a selection marker and the option text.
 * Selection is only read here, so whatever changes is_selected must refresh the adapter before the
 * marker updates.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.EvaluationQuestionOptionBean

class QuestionItemAdapter : BaseQuickAdapter<EvaluationQuestionOptionBean, BaseViewHolder>(R.layout.item_question_child) {
    override fun convert(holder: BaseViewHolder, item: EvaluationQuestionOptionBean) = holder.run {

        // Only 0 counts as unselected. Any other value, 1 or otherwise, shows the selected icon.
        setImageResource(
            R.id.ivItem_question_select, if (item.is_selected == 0) {
                R.drawable.shape_round_gray
            } else {
                R.drawable.icon_question_select
            }
        )
        setText(R.id.tvItem_question_content, item.option_title)
        Unit
    }
}
