/*
 * Wraps android.util.Log with a fixed tag: Logger["Tag"] goes through the companion get operator
 * to the private constructor, and each level method forwards its message under that tag.
 */
package com.bellavan.zhimeinurseries.utils

import android.util.Log

class Logger {
    companion object {
        operator fun get(tag: String): Logger {
            return Logger(tag)
        }
    }
    private val tag: String
    private constructor(tag: String) {
        this.tag = tag
    }

    fun v(msg: String) {
        Log.v(tag, msg)
    }

    fun d(msg: String) {
        Log.d(tag, msg)
    }

    fun i(msg: String) {
        Log.i(tag, msg)
    }

    fun w(msg: String) {
        Log.w(tag, msg)
    }

    fun e(msg: String) {
        Log.e(tag, msg)
    }
}
