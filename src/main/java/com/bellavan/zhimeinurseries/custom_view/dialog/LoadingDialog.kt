/*
 * Shows a centred dialog of 100 by 100 dp with the dialog_loading layout, no title and no setup of
 * its own.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import android.view.Gravity
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.ScreenUtils

class LoadingDialog: BaseFragmentDialog() {
    override val layoutRes: Int = R.layout.dialog_loading

    override val title: String = ""

    override val dialogGravity: Int = Gravity.CENTER

    override val dialogHeight: Int = ScreenUtils.dip2px(100f)

    override val dialogWidth: Int = ScreenUtils.dip2px(100f)

    override val dialogAnim: Int = -1

    /**
     * The layout needs no data or listeners.
     */
    override fun beginBusiness() {

    }

}
