package com.bellavan.zhimeinurseries.utils

import com.bellavan.zhimeinurseries.MyApp

/**
 * Each call reads the application's display metrics afresh, so nothing is cached.
 */
object ScreenUtils {

    /**
     * 获取屏幕宽度  单位：px
     */
    fun screenWidth(): Int {
        return MyApp.getInstance().resources.displayMetrics.widthPixels
    }

    /**
     * 获取屏幕高度  单位：px
     */
    fun screenHeight(): Int {
        return MyApp.getInstance().resources.displayMetrics.heightPixels
    }

    /**
     * 获取距离屏幕左右间距为dipValue的view的宽度
     *
     * @param dipValue 单位：dp
     *
     * @return int 单位：px
     */
    fun viewWidthOfMarginScreen(dipValue: Float): Int {
        // The margin is subtracted once, so pass both sides together: 16dp left plus 16dp right
        // means dipValue = 32.
        return screenWidth() - dip2px(dipValue)
    }

    /**
     * 获取距离屏幕上下间距为dipValue的高度
     *
     * @param dipValue 单位：dp
     *
     * @return int 单位：px
     */
    fun viewHeightOfMarginScreen(dipValue: Float): Int {
        // As with width, dipValue is the top and bottom margin combined.
        return screenHeight() - dip2px(dipValue)
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     * @param dipValue 单位：dp
     */
    fun dip2px(dipValue: Float): Int {
        val scale = MyApp.getInstance().resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * px转换为dp
     *
     * @param px 单位：像素px
     *
     * @return float 单位：dp
     */
    fun px2dp(px: Int): Float {
        val scale = MyApp.getInstance().resources.displayMetrics.density
        return px / scale
    }

}
