/*
 * Lets the user pick one of two relations in a cancelable BaseFragmentDialog and reports the
 * choice to onSelect as an int: 1 for the dad option and 0 for the mom option.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickViewListener
import com.bellavan.zhimeinurseries.utils.resToString
import kotlinx.android.synthetic.main.dialog_select_relation.*

class SelectRelationDialog(private val onSelect: (relation: Int) -> Unit) : BaseFragmentDialog() {

    override val layoutRes: Int = R.layout.dialog_select_relation

    override val title = resToString(R.string.please_select_relation)

    override val cancelAble: Boolean = true

    private val onSingleClickViewListener = OnSingleClickViewListener({
        when (it?.id) {
            R.id.tvDialog_relation_dad -> {
                // The value goes to onSelect before dismiss; closing the dialog by cancel never
                // calls onSelect.
                onSelect(1)
                this.dismiss()
            }
            R.id.tvDialog_relation_mom -> {
                onSelect(0)
                this.dismiss()
            }
        }
    })

    override fun beginBusiness() {
        tvDialog_relation_dad
                .setOnClickListener(onSingleClickViewListener)
        tvDialog_relation_mom
                .setOnClickListener(onSingleClickViewListener)
    }
}
