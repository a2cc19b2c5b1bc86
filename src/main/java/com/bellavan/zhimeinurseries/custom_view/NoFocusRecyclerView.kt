/*
 * A RecyclerView with touch dispatch cut off. dispatchTouchEvent returns false without calling
 * super, so neither its children nor its own scrolling receive touches, and the parent treats each
 * gesture as unconsumed. The other overrides only log the action.
 */
package com.bellavan.zhimeinurseries.custom_view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.utils.Logger

class NoFocusRecyclerView(context: Context, attributeSet: AttributeSet?) : RecyclerView(context, attributeSet) {

    private val log = Logger.get(javaClass.name)


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        log.d("dispatchTouchEvent : ${ev?.action}")
        return false
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        log.d("onInterceptTouchEvent : ${e?.action}")
        return false
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        log.d("onTouchEvent : ${e?.action}")
        return super.onTouchEvent(e)
    }
}
