/*
 * Lets the user pick a sex in a cancelable BaseFragmentDialog and passes it to onSelect as 1 for
 * the boy option or 2 for the girl option, unlike SelectRelationDialog, where 0 is also used.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickViewListener
import com.bellavan.zhimeinurseries.utils.resToString
import kotlinx.android.synthetic.main.dialog_select_sex.*

class SelectSexDialog(private val onSelect: (relation: Int) -> Unit) : BaseFragmentDialog() {

    override val layoutRes: Int = R.layout.dialog_select_sex

    override val title = resToString(R.string.please_select_sex)

    override val cancelAble: Boolean = true

    private val onSingleClickViewListener = OnSingleClickViewListener({
        when (it?.id) {
            // Each branch reports first and then dismisses; a tap on any other view does nothing.
            R.id.tvDialog_sex_boy -> {
                onSelect(1)
                this.dismiss()
            }
            R.id.tvDialog_sex_girl -> {
                onSelect(2)
                this.dismiss()
            }
        }
    })

    override fun beginBusiness() {
        tvDialog_sex_boy
                .setOnClickListener(onSingleClickViewListener)
        tvDialog_sex_girl
                .setOnClickListener(onSingleClickViewListener)
    }
}
