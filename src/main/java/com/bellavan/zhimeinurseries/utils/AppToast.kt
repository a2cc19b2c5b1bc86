/*
 * Keeps one Toast, made on the first call from the application instance. Later calls only replace
 * its text and show it again.
 */
package com.bellavan.zhimeinurseries.utils

import android.widget.Toast

import com.bellavan.zhimeinurseries.MyApp

object AppToast {
    private var toast: Toast? = null

    fun toast(content: String, isLong: Boolean = false) {
        if (toast == null) {
            toast =
                Toast.makeText(
                    MyApp.instance,
                    content,
                    if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                )
        } else {
            toast!!.setText(content)
        }
        toast!!.show()
    }
}
