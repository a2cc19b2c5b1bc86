/*
 * Draws a progress ring: setProgress clamps the percentage and asks for a redraw, and onDraw
 * centres a square in the padded area, strokes the full grey track, then strokes the orange arc
 * over it.
 */
package com.bellavan.zhimeinurseries.custom_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring: a grey track, and an orange arc from twelve o'clock, clockwise, for the progress (0..100).
 */
class CircularProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 8dp
    private val ringWidth = 8 * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        color = 0xFFEEEEEE.toInt()
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        strokeCap = Paint.Cap.ROUND
        color = 0xFFFF8A00.toInt()
    }
    /**
     * Reused by every onDraw so drawing allocates nothing.
     */
    private val oval = RectF()
    private var progress = 0

    /**
     * Values outside 0..100 are clamped.
     */
    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = ringWidth / 2
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2f
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2f
        // Strokes are centred on the oval, so a half-width inset keeps them inside the square: a
        // 200px square with a 16px ring gives an oval from 8 to 192.
        oval.set(left + half, top + half, left + size - half, top + size - half)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // Start -90 is twelve o'clock; progress 25 sweeps 25 * 3.6 = 90 degrees, a quarter ring.
        if (progress > 0) canvas.drawArc(oval, -90f, progress * 3.6f, false, progressPaint)
    }
}
