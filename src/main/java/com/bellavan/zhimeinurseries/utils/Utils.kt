package com.bellavan.zhimeinurseries.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

class Utils private constructor() {
    companion object {
        private val sInstance = Utils()

        fun getInstance(): Utils = sInstance
    }

    /**
     * Hides the soft keyboard of the activity's focused view; nothing happens when no view has
     * focus.
     */
    fun hideInput(activity: Activity) {
        val view = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
