/*
 * Shows the about-us screen, titled from a string resource, and fills the version label with the
 * installed package's versionName when begin runs.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.page.base.BaseActivity
import com.bellavan.zhimeinurseries.utils.resToString
import kotlinx.android.synthetic.main.act_about_us.*

class AboutUsActivity: BaseActivity() {

    override val title: String = resToString(R.string.about_us)

    override val layoutId: Int = R.layout.act_about_us

    override fun begin() {
        // Flags 0 asks only for the basic package info, which already includes versionName.
        tvAboutUs_versionCode.text = packageManager.getPackageInfo(packageName, 0).versionName
    }

}
