/*
 * Shows either a web page or an HTML snippet in a WebView, driven by a WebConfigBean passed in the
 * launching intent. begin reads the config, sets the header title, configures the WebView through
 * initSetting, and then chooses between inline content and URL loading. The inner WebViewClient
 * and WebChromeClient are installed during setup: the client cancels on certificate errors and the
 * chrome client drives the progress bar. Back presses walk the WebView history before closing the
 * screen.
 */
package com.bellavan.zhimeinurseries.page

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
import android.widget.ProgressBar
import android.widget.TextView

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.WebConfigBean
import com.bellavan.zhimeinurseries.page.base.BaseActivity
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.toJSON
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager

class WebActivity : BaseActivity() {
    override val title = "H5"
    override val layoutId = R.layout.act_web
    private lateinit var mConfig: WebConfigBean

    override fun begin() {
        // Without the config extra the method returns here, so the title stays unset, the WebView
        // is never configured and nothing loads.
        mConfig = intent.getParcelableExtra<WebConfigBean>(C.Key.KEY_WEB_CONFIG) ?: return
        logger.i("webConfig : ${mConfig.toJSON()}")
        findViewById<TextView>(R.id.tvTitle_title).text = mConfig.title

        val mWeb = findViewById<WebView>(R.id.webView)
        initSetting(mWeb)

        // A null or blank url selects inline HTML: content is loaded with no base URL, and a null
        // content loads an empty page.
        if(mConfig.url.isNullOrBlank()) {
            logger.i("webContent : ${mConfig.content}")
            //加载html
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, mConfig.content ?: "", "text/html", "utf-8", null)
        }else {
            //加载网页/H5
            val webUrl = if(mConfig.url!!.endsWith("html")) "https://portal.example/h5/html/" + mConfig.url else "https://portal.example/h5/html/" + mConfig.url + "token=" + UserManager.getUserToken()
            // A url ending in html is appended to the fixed H5 base path as is. Any other url also
            // gets the text token= and the current user token appended, so url abc gives base +
            // abc + token= + the token.
            findViewById<WebView>(R.id.webView).loadUrl(webUrl)
            logger.i("webUrl : $webUrl")
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initSetting(webView: WebView) {
        webView.apply {
            settings.domStorageEnabled = true
            settings.setSupportMultipleWindows(true)
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true//将图片调整到适合webview的大小
            settings.loadWithOverviewMode = true// 缩放至屏幕的大小
            settings.setSupportZoom(true)//支持缩放，默认为true。是下面那个的前提。
            settings.allowFileAccess = true
            settings.builtInZoomControls = false//设置内置的缩放控件。若为false，则该WebView不可缩放
            setWebViewClient(MyWebClient())
            setWebChromeClient(MyChromeClient())
            // Under this mode, pages loaded over HTTPS cannot pull in HTTP subresources.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
    }

    override fun onBackPressed() {
        // Back first steps through pages visited inside the WebView, and only closes the activity
        // when there is no history left.
        if (findViewById<WebView>(R.id.webView)?.canGoBack() == true)
            findViewById<WebView>(R.id.webView)?.goBack()
        else
            finish()
    }

    /**
     * Every callback except the SSL one just defers to the default WebViewClient, so link clicks
     * keep loading inside this WebView.
     */
    private inner class MyWebClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
            // certificate errors are never accepted
            logger.w("onReceivedSslError : cancel")
            handler!!.cancel()
        }
    }

    private inner class MyChromeClient : WebChromeClient() {
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return super.onJsAlert(null, url, message, result)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Below 100 the bar tracks progress. At 100 it is hidden, and nothing here makes it
            // visible again for later page loads.
            if (newProgress < 100) {
                findViewById<ProgressBar>(R.id.progressWeb).progress = newProgress
            } else {
                findViewById<ProgressBar>(R.id.progressWeb).visibility = View.GONE
            }
        }
    }
}
