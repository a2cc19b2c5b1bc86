/*
 * Builds a horizontal bar of four MainTabItemView children, each a quarter of the screen wide,
 * with the first marked current at start. A click on a child goes through onClick to clickTab,
 * which moves the current mark and then reports the new index to the listener set by
 * setOnTabChangedListener.
 */
package com.bellavan.zhimeinurseries.custom_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.bellavan.zhimeinurseries.utils.Logger
import com.bellavan.zhimeinurseries.utils.ScreenUtils

class MainTabView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1)
    : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private val log = Logger.get(javaClass.name)
    private val mTabSize = 4

    private var mTabChanged: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        for (i in 0 until mTabSize) {
            val view = MainTabItemView(context).apply {
                // Integer division: a 1080-pixel-wide screen gives 270 pixels per tab, and any
                // remainder is dropped.
                layoutParams = LayoutParams(ScreenUtils.screenWidth() / mTabSize, LayoutParams.MATCH_PARENT).apply {
                    log.d("layoutP.width = $width")
                }
                // The stored position equals the child index, which clickTab relies on when it
                // looks the tab up with getChildAt(index).
                setPosition(i)
                setCurrent(i == 0)
                setOnClickListener(this@MainTabView)
            }
            addView(view)
        }
    }

    /**
     * 设置切换监听
     */
    fun setOnTabChangedListener(listener: ((Int) -> Unit)? = null) {
        this.mTabChanged = listener
    }

    override fun onClick(v: View?) {
        if (v !is MainTabItemView)
            return
        if (v.isCurrent())
            return
        clickTab(v.getPosition())
    }

    fun clickTab(index: Int) {
        val toTab = getChildAt(index) as MainTabItemView
        // Selecting the current tab again does nothing, so the listener fires only on a real
        // change; index must lie in 0 until childCount, because getChildAt returns null otherwise
        // and the cast fails.
        if (toTab.isCurrent())
            return
        (0 until childCount).forEach { i ->
            val child = getChildAt(i) as MainTabItemView
            child.setCurrent(child.getPosition() == index)
        }
        mTabChanged?.invoke(index)
    }
}
