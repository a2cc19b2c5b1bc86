/*
 * Same click filter as OnSingleClickListener, but passes the clicked View to the callback.
 */
package com.bellavan.zhimeinurseries.utils.listener

import android.view.View

/**
 * 防止重复点击的点击事件，回调点击的View
 */

class OnSingleClickViewListener(
    val onClicked:(View?)->Unit,
    private val duration: Int = 200
) : View.OnClickListener{

    private var currentClickTime = 0L

    override fun onClick(v: View?) {
        val nowClickTime = System.currentTimeMillis()
        if (nowClickTime - currentClickTime > duration) {
            onClicked(v)
        }
        // Every tap, dropped or not, restarts the window, so steady rapid tapping stays
        // suppressed.
        currentClickTime = nowClickTime
    }
}
