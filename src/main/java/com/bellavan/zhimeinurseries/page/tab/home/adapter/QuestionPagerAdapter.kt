/*
 * Shows a fixed list of ready-built views: instantiateItem adds the one at the position to the
 * container and returns it as the page key.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

/**
 * One ready-made view per page, in list order.
 */
class QuestionPagerAdapter(private val views: ArrayList<View>) : PagerAdapter() {
    override fun getCount(): Int = views.size

    /**
     * The key is the view itself, so identity is the match.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
