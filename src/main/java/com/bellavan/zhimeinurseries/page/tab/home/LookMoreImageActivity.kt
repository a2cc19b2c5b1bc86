/*
 * Shows a three-column grid of LogoBean entries passed in the launching intent. Tapping an entry
 * marked as video plays its logo value with playVideo, and tapping any other entry opens it in
 * LookImgDialog.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.widget.FrameLayout

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.LogoBean
import com.bellavan.zhimeinurseries.custom_view.dialog.LookImgDialog
import com.bellavan.zhimeinurseries.page.base.BaseActivity
import com.bellavan.zhimeinurseries.page.tab.home.adapter.WatchReportDailyImageAdapter
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.playVideo
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setGridLayoutManager
import kotlinx.android.synthetic.main.layout_recycler.*

class LookMoreImageActivity : BaseActivity() {

    override val title = resToString(R.string.all_image)
    override val layoutId = R.layout.layout_recycler


    private lateinit var mAdapter: WatchReportDailyImageAdapter

    override fun begin() {
        // Without the list extra, begin returns here, so mAdapter stays uninitialized and the
        // recycler has no adapter.
        val logoList = intent.getParcelableArrayListExtra<LogoBean>(C.Key.KEY_LOGO_LIST) ?: return
        mAdapter = WatchReportDailyImageAdapter(logoList, false)
        (recyclerJust.layoutParams as FrameLayout.LayoutParams).marginStart = ScreenUtils.dip2px(15f)
        recyclerJust.setGridLayoutManager(3)
        recyclerJust.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, _, position ->
            if (position < adapter.data.size) {
                val bean = adapter.data[position] as LogoBean
                if (bean.isVideo) {
                    playVideo(bean.logo)
                } else {
                    // Any exception from building or showing the dialog is printed and swallowed,
                    // so the activity keeps running.
                    try {
                        LookImgDialog(bean.logo, this).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
