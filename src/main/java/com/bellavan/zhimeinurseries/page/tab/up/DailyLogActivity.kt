/*
 * Shows a daily log screen where a calendar picks a day and an embedded web page is loaded for
 * that day, with the user token and the date in its query. Selecting a day updates the year-month
 * and day labels, and it reloads the page only when the date changes. Each selection also posts an
 * event that onEventBus reacts to, and only the first such event places the second view layer
 * below the calendar. A toggle button shows or hides that layer.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.graphics.Bitmap
import android.net.http.SslError
import android.view.View
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.page.base.BaseActivity
import com.bellavan.zhimeinurseries.utils.DateTimeUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

/**
 * 成长日记
 */
class DailyLogActivity : BaseActivity(), CalendarView.OnCalendarSelectListener {

    override val title = resToString(R.string.daily_log)
    override val layoutId: Int = R.layout.act_daily_log

    /**
     * True matches the toggle's expanded branch, with the arrow unrotated and the second layer
     * visible; each tap of the expand button flips it.
     */
    private var mIsExpand = true
    /**
     * Holds the date the page was last loaded for. It starts at today's date, so a first selection
     * of today does not load the same page a second time.
     */
    private var mCurrentDate: String = DateTimeUtils.normalNowDate()
    /**
     * Counts received selection events so the layout is adjusted only on the first one; the count
     * only grows.
     */
    private var mOnCalendarSelectedTimes = 0

    /**
     * registerEvent runs before the calendar listener is attached, so the first selection event
     * finds it in place, and the WebView is configured before its first load of today's page.
     */
    override fun begin() {

        registerEvent()

        findViewById<CalendarView>(R.id.calendarView).setOnCalendarSelectListener(this)

        initSetting(findViewById(R.id.webView))
        loadWebView()
    }

    override fun onEventBus(data: EventBean) {
        if (data.msg == "calendar_on_selected") {
            // Only the first event does the sizing; later ones skip it but still raise the
            // counter. For example, a 900 px calendar with 90 dp converted to 270 px gives a top
            // margin of 630 px.
            if (mOnCalendarSelectedTimes == 0) {
                // 第二层视图的上边距 = 日历高度 - 90dp (注意 dp 跟 px 的换算)
                val weekHeight = ScreenUtils.dip2px(90f)
                val secondMargin = findViewById<CalendarView>(R.id.calendarView).height - weekHeight
                logger.d("secondMargin = $secondMargin")

                // The margin is written into the view's existing layout params object rather than
                // into a new one.
                val secondParams = ((findViewById<View>(R.id.viewSecond).layoutParams) as ConstraintLayout.LayoutParams)
                secondParams.topMargin = secondMargin

                // Shows the calendar's current year and month, with the month not zero padded, so
                // month 4 shows as 4.
                findViewById<TextView>(R.id.tvDailyLog_yearMonth)
                        .text = "${findViewById<CalendarView>(R.id.calendarView).curYear}.${findViewById<CalendarView>(R.id.calendarView).curMonth}月"
            }
            mOnCalendarSelectedTimes++
        }
    }

    /**
     * Builds the page address from the stored token and mCurrentDate, so mCurrentDate must be set
     * before this call; page_top_shift is fixed at 0.
     */
    private fun loadWebView() {

        val url =
                "https://app.example/h5/html/parents/everyDaily.html?page_top_shift=0&token=${UserManager.getUserToken()}&today_date=$mCurrentDate"

        logger.d("loadWebView : $mCurrentDate")
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }


    override fun setViewListener(): List<View> {
        return listOf(
                findViewById(R.id.ivDailyLog_expands)
        )
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.ivDailyLog_expands -> {
                // A 180 degree arrow marks the collapsed state, and GONE removes the second layer
                // from the layout instead of only hiding it.
                mIsExpand = !mIsExpand
                if (mIsExpand) {
                    findViewById<ImageView>(R.id.ivDailyLog_expands).rotation = 0f
                    findViewById<View>(R.id.viewSecond).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivDailyLog_expands).rotation = 180f
                    findViewById<View>(R.id.viewSecond).visibility = View.GONE
                }
            }
        }
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
        logger.d("onCalendarOutOfRange")
    }

    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        logger.d("onCalendarSelect")
        // The calendar reports its first selection once it is laid out: the page sizes itself then.
        EventBean("calendar_on_selected").sendEvent()
        // A null calendar still sends the event but changes no labels and does not reload the
        // page.
        if (calendar != null) {
            findViewById<TextView>(R.id.tvDailyLog_yearMonth).text = "${calendar.year}.${calendar.month}月"

            // Month and day are zero padded to two digits, so month 3 and day 5 become 03 and 05
            // in the year-month-day string.
            val month = if (calendar.month < 10) "0${calendar.month}" else calendar.month.toString()
            val day = if (calendar.day < 10) "0${calendar.day}" else calendar.day.toString()
            val selectDate = "${calendar.year}-$month-$day"
            // When the built string equals normalNowDate, the day label reads today; otherwise it
            // shows the day number followed by 号.
            if (DateTimeUtils.normalNowDate() == selectDate) {
                findViewById<TextView>(R.id.tvDailyLog_day).text = resToString(R.string.today)
            } else {
                findViewById<TextView>(R.id.tvDailyLog_day).text = "${calendar.day}号"
            }

            // Reselecting the same date, including the initial one, leaves the loaded page as it
            // is.
            if (mCurrentDate != selectDate){
                mCurrentDate = selectDate
                loadWebView()
            }
        }
    }


    /**
     * JavaScript and DOM storage are enabled for the page, and the wide viewport with overview
     * mode fits the page width to the screen; zoom is allowed but the built-in controls are off.
     */
    private fun initSetting(webView: WebView) {
        @Suppress("DEPRECATION")
        webView.settings.domStorageEnabled = true
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.setSupportZoom(true)
        webView.settings.allowFileAccess = true
        webView.settings.builtInZoomControls = false

        webView.webViewClient = MyWebClient()
        webView.webChromeClient = MyChromeClient()
        // 增加对https+http混合的支持
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    private inner class MyWebClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }

        /**
         * The load is cancelled on any certificate error, so such a page is not displayed.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            logger.w("onReceivedSslError : cancel")
            handler.cancel()
        }
    }

    private inner class MyChromeClient : WebChromeClient() {
        override fun onJsAlert(view: WebView?, url: String, message: String, result: JsResult): Boolean {
            return super.onJsAlert(null, url, message, result)
        }

        /**
         * Progress below 100 moves the bar, and reaching 100 hides it with GONE.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress < 100) {
                findViewById<ProgressBar>(R.id.progressDailyLog).progress = newProgress
            } else {
                findViewById<ProgressBar>(R.id.progressDailyLog).visibility = View.GONE
            }
        }
    }
}
