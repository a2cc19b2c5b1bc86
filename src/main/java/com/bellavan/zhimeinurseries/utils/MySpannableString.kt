package com.bellavan.zhimeinurseries.utils

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Text styled part by part: first(target) picks the first occurrence of target, and the calls
 * after it style that part, e.g. first("a").size(16).textColor(R.color.red). With no part picked
 * (or target not found) the styling calls do nothing.
 */
class MySpannableString(private val context: Context, text: CharSequence) : SpannableString(text) {
    private var start = 0
    private var end = 0

    fun first(target: String): MySpannableString {
        val index = toString().indexOf(target)
        start = if (index < 0) 0 else index
        end = if (index < 0) 0 else index + target.length
        return this
    }

    /**
     * Text size in sp.
     */
    fun size(sp: Int): MySpannableString {
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics
        )
        return span(AbsoluteSizeSpan(px.toInt()))
    }

    fun textColor(@ColorRes color: Int): MySpannableString {
        return span(ForegroundColorSpan(ContextCompat.getColor(context, color)))
    }

    /**
     * Makes the part clickable inside [textView] (which gets a LinkMovementMethod). The part keeps
     * its own colour and gets no underline.
     */
    fun onClick(textView: TextView, block: () -> Unit): MySpannableString {
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
        return span(object : ClickableSpan() {
            override fun onClick(widget: View) {
                block()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        })
    }

    private fun span(what: Any): MySpannableString {
        if (end > start) setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
