/*
 * Asks the user to confirm in a centered dialog built on BaseFragmentDialog; one shared click
 * listener handles both buttons, and onSure runs only for the confirm button.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import android.view.Gravity
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickViewListener
import kotlinx.android.synthetic.main.dialog_submit_answer.*

class QuestionTipDialog(private val onSure: () -> Unit) : BaseFragmentDialog() {

    override val layoutRes: Int = R.layout.dialog_submit_answer

    override val title = ""

    override val dialogWidth: Int = ScreenUtils.viewWidthOfMarginScreen(60.0f)

    override val dialogGravity: Int = Gravity.CENTER

    // Confirm dismisses first and then calls onSure; cancel only dismisses, and any other view id
    // is ignored.
    private val onSingleClick = OnSingleClickViewListener({
        when (it?.id) {
            R.id.tvDialog_question_cancel -> {
                dismiss()
            }
            R.id.tvDialog_question_sure -> {
                dismiss()
                onSure()
            }
        }
    })

    override fun beginBusiness() {
        tvDialog_question_cancel
                .setOnClickListener(onSingleClick)
        tvDialog_question_sure
                .setOnClickListener(onSingleClick)
    }

}
