/*
 * Wraps CountDownTimer so that begin starts it only when no run is active and stop cancels it.
 * Each tick passes the remaining whole seconds, so 2500 ms gives 2.
 */
package com.bellavan.zhimeinurseries.utils

import android.os.CountDownTimer

class CountDownUtils(
    millisInFuture: Long, countDownInterval: Long,
    private val callTick: ((count: Long) -> Unit)? = null,
    private val callFinish: (() -> Unit)? = null
) : CountDownTimer(millisInFuture, countDownInterval) {
    var isFinished = true
        private set
    private var isCancel = false

    override fun onFinish() {
        isFinished = true
        callFinish?.invoke()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Once stop has set isCancel, a tick that still arrives reports nothing.
        if (isCancel) {
            isFinished = true
            return
        }
        isFinished = false
        callTick?.invoke(millisUntilFinished / 1000)
    }

    fun begin() {
        if (isFinished) {
            isCancel = false
            start()
        }
    }

    fun stop() {
        isCancel = true
        isFinished = true
        cancel()
    }
}
