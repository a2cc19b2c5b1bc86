/*
 * Wraps a no-argument callback so that a click arriving within `duration` milliseconds of the
 * previous click is dropped.
 */
package com.bellavan.zhimeinurseries.utils.listener

import android.view.View
import com.bellavan.zhimeinurseries.utils.Logger

/**
 * 防止重复点击的点击事件
 */

class OnSingleClickListener(
    val onClick:()->Unit,
    private val duration: Int = 200
) : View.OnClickListener{

    private var currentClickTime = 0L
    private val log = Logger.get(javaClass.name)

    override fun onClick(v: View?) {
        val nowClickTime = System.currentTimeMillis()
        if (nowClickTime - currentClickTime > duration) {
            // A bare `onClick()` call resolves to the constructor lambda, not to this override,
            // because the override needs a View argument.
            onClick()
        }
        // Updated even when a click is dropped, so taps at 1000, 1150 and 1300 ms with duration
        // 200 fire only the first.
        currentClickTime = nowClickTime
    }
}
