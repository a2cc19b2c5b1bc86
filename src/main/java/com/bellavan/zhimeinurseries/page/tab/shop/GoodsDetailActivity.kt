/*
 * Shows one goods item, fetched by the id passed in the launching intent, and lets the user
 * collect it, pick a SKU and quantity, apply or receive a coupon, add it to the cart or buy it at
 * once. begin requests the detail, stores it in mGoodsData, preselects the first item of each
 * spec, then fills the banner, the text fields and an HTML body in a WebView. Taps go through
 * onViewClicked to dialogs or signed API requests. The SKU and coupon dialogs report back through
 * the listener callbacks, which set mSelectSku, mSelectNum and mSelectCoupon. Every request sends
 * a timestamp pair, its own parameters and a sign pair computed over those same pairs.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.GoodsBannerBean
import com.bellavan.zhimeinurseries.bean.response.GoodsCouponBean
import com.bellavan.zhimeinurseries.bean.response.GoodsDetailResponse
import com.bellavan.zhimeinurseries.bean.response.GoodsSkuBean
import com.bellavan.zhimeinurseries.custom_view.dialog.CouponDialog
import com.bellavan.zhimeinurseries.custom_view.dialog.GoodsParamsDialog
import com.bellavan.zhimeinurseries.custom_view.dialog.GoodsSelectSkuDialog
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.checkLogin
import com.bellavan.zhimeinurseries.utils.openCartPage
import com.bellavan.zhimeinurseries.utils.openSettlementPage
import com.bellavan.zhimeinurseries.utils.resToString
import com.stx.xhb.androidx.XBanner

/**
 * Implements both dialog listener interfaces, so the SKU and coupon dialogs hand their results
 * back to this activity instead of returning values.
 */
class GoodsDetailActivity : BaseNetworkActivity(), GoodsSelectSkuDialog.OnSkuActionListener,
    CouponDialog.OnCouponActionListener {
    /**
     * Assigned only in begin's success callback; collectGoods later flips its is_collect field in
     * place.
     */
    private lateinit var mGoodsData: GoodsDetailResponse
    private var mSelectCoupon: GoodsCouponBean? = null//默认不选择优惠券
    /**
     * While this is null, addCart opens the SKU dialog instead of sending any request.
     */
    private var mSelectSku: GoodsSkuBean? = null  //默认没选择SKU
    override val title: String = resToString(R.string.goods_detail)

    override val layoutId: Int = R.layout.act_goods_detail

    override val CLICK_DURATION: Int get() = 500

    /**
     * Stays empty until begin reads the intent extra; a missing extra leaves it empty, and that
     * value is still sent as goods_id.
     */
    private var mGoodsId: String = ""
    override fun begin() {
        // When checkLogin returns false, begin stops before registering events or requesting data,
        // so mGoodsData stays uninitialised.
        if (!checkLogin(this)) {
            return
        }
        registerEvent()
        mGoodsId = intent.getStringExtra(C.Key.KEY_GOODS_ID) ?: ""
        val timestampPair = timestampPair()
        val goodsIdPair = "goods_id" to mGoodsId
        // signPair receives every other parameter of the request, so a new parameter must be added
        // both to this map and to the array sent below.
        val signPair = signPair(mapOf(timestampPair, goodsIdPair))

        requestDataApi<GoodsDetailResponse?>(
            "getGoodsDetailData",
            arrayOf(timestampPair, goodsIdPair, signPair),
            false,
            {
                // A null result leaves mGoodsData uninitialised, so onViewClicked lets no tap that
                // reads it (collect, parameters, coupons, SKU, cart, buy) through before this assignment.
                if (null != it) {
                    mGoodsData = it//页面赋值
                    //默认选中第一项SPEC
                    mGoodsData.spec_list?.forEach { spec ->
                        spec.item_list?.let { itemList ->
                            itemList[0].isSelect = true
                        }
                    }
                    // The three fill steps run only after mGoodsData is assigned, because each of
                    // them reads it.
                    setBanner()
                    setGoodsInfo()
                    loadH5GoodsDetail()//h5页面详情
                }
            })

    }

    /**
     * The ids of these views are the ones onViewClicked handles.
     */
    override fun setViewListener(): List<View> {
        return listOf(
            findViewById(R.id.ivGoodsDetail_star),//收藏
            findViewById(R.id.consGoodsDetail_select),//选择规格
            findViewById(R.id.consGoodsDetail_params),//参数
            findViewById(R.id.consGoodsDetail_coupons),//优惠券
            findViewById(R.id.consGoodsDetail_service),//联系客服
            findViewById(R.id.consGoodsDetail_cart),//购物车
            findViewById(R.id.tvGoodsDetail_addToCart),//加入购物车
            findViewById(R.id.tvGoodsDetail_buy)//立即购买
        )
    }

    override fun onViewClicked(viewId: Int) {
        // Until the goods have come, only the service and the cart page open.
        if (!::mGoodsData.isInitialized && viewId != R.id.consGoodsDetail_service && viewId != R.id.consGoodsDetail_cart) return
        when (viewId) {
            R.id.ivGoodsDetail_star -> {//收藏
                collectGoods()
            }
            R.id.consGoodsDetail_select -> {//选择规格
                showSkuDialog()
            }
            R.id.consGoodsDetail_params -> {//产品参数
                GoodsParamsDialog(mGoodsData.goods_param).show(supportFragmentManager)
            }
            R.id.consGoodsDetail_coupons -> {//优惠券
                showCouponDialog()
            }
            R.id.consGoodsDetail_service -> {//客服
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000")))
            }
            R.id.consGoodsDetail_cart -> {//购物车
                openCartPage()
            }
            // Both buttons share addCart; they differ only in the cart_type sent and in what
            // happens on success.
            R.id.tvGoodsDetail_addToCart -> {//添加购物车
                addCart(false)
            }
            R.id.tvGoodsDetail_buy -> {//立即购买
                addCart(true)
            }
        }
    }

    /**
     * Either of these two messages closes this page; any other message is ignored.
     */
    override fun onEventBus(data: EventBean) {
        when (data.msg) {
            "pay_finish", "to_pay" -> {
                finish()
            }
        }
    }

    /**
     * 选择SKU对话框条目点击
     */
    override fun onSkuSelected(num: Int, sku: GoodsSkuBean) {
        // Keeps both values for later use by addCart, showSkuDialog and showCouponDialog. For
        // example, key_name "Red" with num 2 shows "Red \t \t x 2".
        mSelectSku = sku
        mSelectNum = num
        //更新页面展示
        findViewById<TextView>(R.id.tvGoodsDetail_sku).text =
            sku.key_name + " \t \t x " + mSelectNum
    }

    /**
     * The SKU dialog's own buttons use the same path as the page buttons; if no SKU has been
     * stored yet, addCart reopens the dialog.
     */
    override fun onAction(isBuy: Boolean) {
        addCart(isBuy)
    }

    /**
     * 优惠券对话框动作
     */
    override fun onCouponAction(
        isUse: Boolean,
        coupon: GoodsCouponBean,
        callback: () -> Unit
    ) {
        if (isUse) {//使用此优惠券
            //点击同一张优惠券则取消选择，反之则选择
            if (mSelectCoupon == coupon) {
                mSelectCoupon = null
                findViewById<TextView>(R.id.tvGoodsDetail_coupon).text = ""
            } else {
                mSelectCoupon = coupon
                findViewById<TextView>(R.id.tvGoodsDetail_coupon).text = "${coupon.money}元"
            }
            // Runs after the field and the label are updated, in both the select and the deselect
            // case.
            callback()
        } else {//领取优惠券
            val timestampPair = timestampPair()
            val couponIdPair = "coupon_id" to coupon.coupon_id.toString()
            // Signed over the timestamp and coupon_id only; the selected SKU and quantity are not
            // sent.
            val signPair = signPair(mapOf(timestampPair, couponIdPair))
            requestApi(
                "receiveGoodsCoupon",
                arrayOf(timestampPair, couponIdPair, signPair),
                false,
                {
                    // The callback runs only on a non-null result, so the dialog is not told about
                    // a receive that returned null.
                    if (null != it) {
                        AppToast.toast(it)
                        callback()
                    }
                })
        }
    }

    /**
     * Passes the current mSelectNum, so the dialog opens at the last chosen quantity, which is 1
     * before any choice.
     */
    private fun showSkuDialog() {
        GoodsSelectSkuDialog(
            mGoodsData,
            mSelectNum,
            listener = this
        ).show(supportFragmentManager)
    }

    /**
     * setGoodsInfo hides the coupon row when coupon_list is null or empty, and a GONE view takes
     * no taps, so this is reached only with a non-empty list.
     */
    private fun showCouponDialog() {
        CouponDialog(
            mSelectNum,
            mSelectSku,
            mGoodsData.coupon_list!!,
            this
        ).show(supportFragmentManager)
    }

    /**
     * 设置Banner
     */
    private fun setBanner() {
        val bannerList =
            mGoodsData.goods_big_banner?.map { GoodsBannerBean(it) }

        findViewById<XBanner>(R.id.bannerGoodsDetail).apply {
            // With goods_big_banner null or empty, the banner shows a single page built from
            // goods_logo.
            if (bannerList.isNullOrEmpty()) {
                setBannerData(arrayListOf(GoodsBannerBean(mGoodsData.goods_logo)))
            } else {
                setBannerData(bannerList)
            }

            // Each model is a GoodsBannerBean, because setBannerData above receives only that
            // type.
            loadImage { _, model: Any, view: View, _ ->
                val bannerLogo = view as ImageView
                bannerLogo.scaleType = ImageView.ScaleType.FIT_CENTER
                GlideUtils.simpleLoadImage((model as GoodsBannerBean).logo, bannerLogo)
            }

            // Taps on a banner page do nothing.
            setOnItemClickListener { _, _, _, _ -> }

        }

    }

    private fun setGoodsInfo() {
        //名称
        findViewById<TextView>(R.id.tvGoodsDetail_name).text = mGoodsData.goods_name
        //收藏
        showCollect()
        //描述
        findViewById<TextView>(R.id.tvGoodsDetail_desc).text = mGoodsData.goods_desc
        //价格
        findViewById<TextView>(R.id.tvGoodsDetail_price).text =
            resToString(R.string.price_, mGoodsData.price)
        //销量
        findViewById<TextView>(R.id.tvGoodsDetail_soldNum).text =
            resToString(R.string.sold_num_, mGoodsData.sales.toString())
        //优惠券
        if (mGoodsData.coupon_list.isNullOrEmpty()) {
            // Nothing in this class makes the row visible again, so it stays hidden for the life
            // of the page.
            findViewById<ConstraintLayout>(R.id.consGoodsDetail_coupons).visibility = View.GONE
        }
    }

    /**
     * An is_collect of 0 shows the gray star; any other value shows the orange one.
     */
    private fun showCollect() {
        findViewById<ImageView>(R.id.ivGoodsDetail_star).setImageResource(
            if (mGoodsData.is_collect == 0) {
                R.drawable.icon_star_gray
            } else {
                R.drawable.icon_star_org
            }
        )
    }

    /**
     * 购买
     */
    fun buy() {
        // Called from addCart's success callback when isBuy is true; the coupon id is whatever
        // coupon is selected at that moment, or an empty string when none is.
        openSettlementPage(
            mGoodsId,
            "1",
            mSelectCoupon?.coupon_id?.toString() ?: ""
        )
    }


    /**
     * 定义WebView网页加载客户端对象
     */
    private inner class MyWebClient : WebViewClient() {

        /**
         * These overrides only call through to WebViewClient, so navigation, page start, page
         * finish and load errors keep their default handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            super.onReceivedSslError(view, handler, error)
            //证书错误时一律取消加载
            logger.w("onReceivedSslError : cancel")
            handler!!.cancel()
        }

    }

    /**
     * WebView加载HTML数据
     */
    private fun loadH5GoodsDetail() {
        // The settings are applied before the client is set and the content is loaded, so they
        // already hold for the first load.
        findViewById<WebView>(R.id.webGoodsDetail).settings.apply {
            //LayoutAlgorithm.NARROW_COLUMNS通过这个方式填充页面的宽度
            domStorageEnabled = true//DOM缓存
            setSupportMultipleWindows(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS//自适应
            useWideViewPort = true//使用宽视口
            loadWithOverviewMode = true//缩放至屏幕大小
            setSupportZoom(true)//设置可以支持缩放
            allowFileAccess = true//允许加载本地文件
            builtInZoomControls = false//不显示内置缩放按钮
            //用于配置进行网络请求加载Https和Http的混合资源
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        //设置网页加载的客户端类
        findViewById<WebView>(R.id.webGoodsDetail).webViewClient = MyWebClient()

        // goods_detail is HTML text rather than a URL; with a null base URL the page's base is
        // about:blank.
        findViewById<WebView>(R.id.webGoodsDetail).loadDataWithBaseURL(
            null,
            mGoodsData.goods_detail,
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * 收藏
     */
    private fun collectGoods() {
        val timestampPair = timestampPair()
        val goodsIdPair = "goods_id" to mGoodsId
        val signPair = signPair(mapOf(timestampPair, goodsIdPair))
        requestApi(
            "collectGoods",
            arrayOf(timestampPair, goodsIdPair, signPair),
            false,
            {
                if (null != it) {
                    AppToast.toast(it)
                    // On success the local flag is flipped instead of being fetched again: 0
                    // becomes 1, any other value becomes 0, and the star is then redrawn.
                    if (mGoodsData.is_collect == 0) {
                        mGoodsData.is_collect = 1
                    } else {
                        mGoodsData.is_collect = 0
                    }
                    showCollect()
                }
            })
    }

    /**
     * 加入购物车
     */
    private fun addCart(isBuy: Boolean) {
        // The isBuy of this tap is dropped here; after a SKU is chosen, the dialog's own action
        // calls addCart again through onAction.
        if (null == mSelectSku) {//未选规格
            showSkuDialog()
        } else {
            val timestampPair = timestampPair()
            // A buy sends cart_type "1" and a plain add sends "0".
            val cartTypePair = "cart_type" to if (isBuy) {
                "1"
            } else {
                "0"
            }
            val goodsIdPair = "goods_id" to mGoodsId
            val goodsNumPair = "goods_num" to mSelectNum.toString()
            // mSelectSku was checked for null just above.
            val skuIdPair = "sku_id" to mSelectSku!!.key
            // The sign covers all five parameters that are sent, in the same pairs.
            val signPair =
                signPair(
                    mapOf(
                        timestampPair,
                        cartTypePair,
                        goodsIdPair,
                        goodsNumPair,
                        skuIdPair
                    )
                )
            requestApi(
                "addShoppingCart",
                arrayOf(timestampPair, cartTypePair, goodsIdPair, goodsNumPair, skuIdPair, signPair),
                false,
                {
                    // On success a buy goes straight to the settlement page without a toast, while
                    // a plain add only shows the returned message.
                    if (null != it) {
                        if (isBuy) {
                            buy()
                        } else {
                            AppToast.toast(it)
                        }
                    }
                })
        }
    }

    /**
     * Starts at 1 and changes only through onSkuSelected.
     */
    private var mSelectNum: Int = 1 //默认选中数量为1
}
