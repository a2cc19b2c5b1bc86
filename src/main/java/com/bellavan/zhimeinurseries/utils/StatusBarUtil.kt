package com.bellavan.zhimeinurseries.utils

import android.app.Activity

import androidx.core.view.WindowInsetsControllerCompat

class StatusBarUtil private constructor() {
    companion object {
        private val sInstance = StatusBarUtil()

        fun getInstance(): StatusBarUtil = sInstance
    }

    /**
     * [dark] true gives dark status bar icons and text (for a light bar), false light ones, through
     * the light-status-bar decor flag. Before Android 6.0 the icons cannot change and nothing
     * happens.
     */
    fun setStatusTextColor(activity: Activity, dark: Boolean) {
        val window = activity.window
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = dark
    }
}
