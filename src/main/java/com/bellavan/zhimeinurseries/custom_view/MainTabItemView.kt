/*
 * A bottom navigation tab that inflates tab_navigator into itself and shows one of four labels and
 * icons chosen by position. setPosition and setCurrent each store their value and then redraw
 * through setSource. setSource picks the label by position. It takes the icon from the first four
 * entries, or from the selected set four entries later when the tab is current, and it switches
 * the text colour and weight to match.
 */
package com.bellavan.zhimeinurseries.custom_view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.toColor

/**
 * 主页面底部自定义导航栏
 */
class MainTabItemView : ConstraintLayout {
    /**
     * Unselected icons sit at 0..3 and selected icons at 4..7, in the same order as tabNames.
     */
    private val iconRes = intArrayOf(
        R.drawable.icon_tab_home,
        R.drawable.icon_tab_shop,
        R.drawable.icon_tab_up,
        R.drawable.icon_tab_mine,
        R.drawable.icon_tab_home_sel,
        R.drawable.icon_tab_shop_sel,
        R.drawable.icon_tab_up_sel,
        R.drawable.icon_tab_mine_sel)
    private val tabNames = arrayOf("首页","商城","成长","我的")


    val ivIcon:ImageView
    val tvTab: TextView

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        val view = View.inflate(context, R.layout.tab_navigator,null)
        ivIcon = view.findViewById(R.id.ivTab_navigator)
        tvTab = view.findViewById(R.id.tvTab_navigator)

        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        addView(view)
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context?) : this(context, null,-1)

    /**
     * Must be set to 0..3 by setPosition before setCurrent runs, since setSource indexes both
     * arrays with it and -1 is out of range.
     */
    private var position:Int = -1

    fun setPosition(value : Int) {
        position = value
        setSource()
    }
    fun getPosition() : Int {
        return position
    }

    private var isCurrent = false

    fun setCurrent(value : Boolean){
        isCurrent = value
        setSource()
    }
    fun isCurrent(): Boolean{
        return isCurrent
    }

    private fun setSource() {
        tvTab.text = tabNames[position]
        if (isCurrent) {
            // For example, position 2 when current uses index 6, the selected icon of the same
            // tab.
            ivIcon.setImageResource(iconRes[position + 4])
            tvTab.setTextColor(R.color.black333.toColor())
            tvTab.typeface = Typeface.DEFAULT_BOLD
        } else {
            ivIcon.setImageResource(iconRes[position])
            tvTab.setTextColor(R.color.black999.toColor())
            tvTab.typeface = Typeface.DEFAULT
        }
    }
}
