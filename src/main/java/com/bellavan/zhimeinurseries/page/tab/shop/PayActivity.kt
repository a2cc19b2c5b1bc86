/*
 * Runs checkout for a cart or for an order the caller already created, creating the order on the
 * server when none was passed in, then lets the user pay with WeChat or Alipay. begin reads the
 * intent extras, fills the goods list, and either shows the given order or calls createOrder,
 * whose response sets mOrderResponse. getPayParams needs that order, and routes the server's pay
 * parameters to wxPay or alipay by mPayType. The WeChat outcome arrives later as an event in
 * onEventBus, and the Alipay outcome as a result map on the main thread. Both successes end in
 * paySuccess.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import com.alipay.sdk.app.PayTask
import com.bellavan.zhimeinurseries.MyApp
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.BaseOrderGoodsBean
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.CreateOrderResponse
import com.bellavan.zhimeinurseries.bean.response.PayInfo
import com.bellavan.zhimeinurseries.bean.response.PayParamsResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.shop.adapter.PayCartAdapter
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.openPayResultPage
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import com.bellavan.zhimeinurseries.utils.toJSON
import com.tencent.mm.opensdk.modelpay.PayReq
import android.view.View

import kotlinx.android.synthetic.main.act_pay.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayActivity : BaseNetworkActivity() {
    override val title: String = resToString(R.string.pay)
    override val layoutId: Int = R.layout.act_pay

    /**
     * These values are sent as pay_way in both requests and are compared in getPayParams to pick
     * the payment SDK.
     */
    private val PAY_TYPE_WX = "1"
    private val PAY_TYPE_ZFB = "2"

    private var mGoodsId = ""
    private var mCartType = ""
    private var mCouponId = ""
    private var mAddressId = ""

    /**
     * Starts as WeChat and changes only in the two pay-type click branches.
     */
    private var mPayType = PAY_TYPE_WX
    /**
     * Comes from the intent or from the createOrder response; while it is null, getPayParams does
     * nothing.
     */
    private var mOrderResponse: CreateOrderResponse? = null
    private var mCartList: List<BaseOrderGoodsBean>? = null

    private val mAdapter: PayCartAdapter by lazy { PayCartAdapter() }

    override fun begin() {
        registerEvent()

        // A blank or missing cart type means the order comes ready-made under key_order_data;
        // otherwise the IDs are read so that createOrder can build one.
        mCartType = intent.getStringExtra("key_cart_type") ?: ""

        if (mCartType.isBlank()) {
            mOrderResponse = intent.getParcelableExtra("key_order_data")
        } else {
            mGoodsId = intent.getStringExtra("key_goods_id") ?: ""
            mCouponId = intent.getStringExtra("key_coupon_id") ?: ""
            mAddressId = intent.getStringExtra("key_address_id") ?: ""
        }

        // Read in both cases and handed to the adapter as is.
        mCartList = intent.getParcelableArrayListExtra<BaseOrderGoodsBean>("key_cart_list")

        recyclerPay.setLinearLayoutManager()

        recyclerPay.adapter = mAdapter
        mAdapter.setList(mCartList)

        // If the cart type is blank but no order extra was passed, this still calls createOrder,
        // with an empty cart_type and empty IDs.
        if (mOrderResponse != null)
            showOrderInfo()
        else
            createOrder()
    }

    override fun setViewListener(): List<View> =
        listOf(ivPay_payType_wx, ivPay_payType_zfb, tvPay_sure)

    /**
     * Each pay-type branch acts only when the other type is selected, so switchPayType runs only
     * on a real change.
     */
    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.ivPay_payType_wx -> {
                getLogger().d("onViewClicked : $mPayType")
                if (mPayType == PAY_TYPE_ZFB) {
                    mPayType = PAY_TYPE_WX
                    switchPayType()
                }
            }
            R.id.ivPay_payType_zfb -> {
                getLogger().d("onViewClicked : $mPayType")
                if (mPayType == PAY_TYPE_WX) {
                    mPayType = PAY_TYPE_ZFB
                    switchPayType()
                }
            }
            R.id.tvPay_sure -> getPayParams()
        }
    }

    /**
     * WeChat results arrive here rather than from sendReq; on failure, data.data is cast to String
     * for the toast.
     */
    override fun onEventBus(data: EventBean) {
        getLogger().d("onEventBus : ${data.toJSON()}")
        when (data.msg) {
            "pay_wx_success" -> paySuccess()
            "pay_wx_fail" -> AppToast.toast(data.data as String)
        }
    }

    private fun showOrderInfo() {
        tvPay_orderNo.text = mOrderResponse!!.order_no
        tvPay_amount.text = mOrderResponse!!.total_amount.toString()
    }

    /**
     * The current type gets the selected shape and the other gets the unselected one; with
     * PAY_TYPE_WX the WeChat icon is selected.
     */
    private fun switchPayType() {
        ivPay_payType_wx.setImageResource(
            if (mPayType == PAY_TYPE_ZFB) R.drawable.shape_pay_type_unselect
            else R.drawable.shape_pay_type_select
        )
        ivPay_payType_zfb.setImageResource(
            if (mPayType == PAY_TYPE_WX) R.drawable.shape_pay_type_unselect
            else R.drawable.shape_pay_type_select
        )
    }

    /**
     * It runs from begin before any click, so pay_way is the initial PAY_TYPE_WX. Every field
     * except sign goes into the signed map, and all seven are sent. For example, cart type "0"
     * sends goods_id "1" whatever mGoodsId holds, and a blank coupon sends "0".
     */
    private fun createOrder() {
        val timestamp = timestampPair()
        val cartType = Pair("cart_type", mCartType)
        val goodsId = Pair("goods_id", if (mCartType == "0") "1" else mGoodsId)
        val addressId = Pair("address_id", mAddressId)
        val couponId = Pair("coupon_id", if (mCouponId.isBlank()) "0" else mCouponId)
        val payType = Pair("pay_way", mPayType)
        val sign = signPair(mapOf(timestamp, cartType, goodsId, addressId, couponId, payType))

        requestDataApi(
            "createOrder",
            arrayOf(timestamp, cartType, goodsId, addressId, couponId, payType, sign),
            response = { response: CreateOrderResponse? ->
                if (response != null) {
                    mOrderResponse = response
                    showOrderInfo()
                }
            }
        )
    }

    /**
     * Tapping confirm before an order exists sends no request.
     */
    private fun getPayParams() {
        if (mOrderResponse != null) {
            val timestamp = timestampPair()
            val orderNo = Pair("order_no", mOrderResponse!!.order_no)
            val payType = Pair("pay_way", mPayType)
            val sign = signPair(mapOf(timestamp, orderNo, payType))

            requestDataApi(
                "getPayParams",
                arrayOf(timestamp, orderNo, payType, sign),
                response = { response: PayParamsResponse? ->
                    if (response != null) {
                        // Reads mPayType when the response arrives, not when the request was sent.
                        if (mPayType == PAY_TYPE_WX)
                            wxPay(response.pay_info)
                        else
                            alipay(response.pay_info.order_info)
                    }
                }
            )
        }
    }

    /**
     * Copies the server's fields one to one into the WeChat request; the payment result comes back
     * later through onEventBus.
     */
    private fun wxPay(payParams: PayInfo) {
        val req = PayReq().apply {
            appId = payParams.appid
            partnerId = payParams.partnerid
            prepayId = payParams.prepayid
            packageValue = payParams.packageValue
            nonceStr = payParams.noncestr
            timeStamp = payParams.timestamp
            sign = payParams.sign
        }
        MyApp.instance.wxApi.sendReq(req)
    }

    private fun alipay(orderInfo: String) {
        getLogger().d("alipay : orderInfo = $orderInfo")
        // payV2 blocks, so it runs on the IO dispatcher; the result map is passed back on Main
        // because aliPayResult shows toasts and may finish the activity.
        CoroutineScope(Dispatchers.IO).launch {
            val alipay = PayTask(this@PayActivity)
            val result = alipay.payV2(orderInfo, true)
            withContext(Dispatchers.Main) {
                aliPayResult(result)
            }
        }
    }

    /**
     * Only "9000" counts as success. Each listed status has its own message, and any other value,
     * including a missing key, falls to alipayFailOther.
     */
    fun aliPayResult(map: Map<String, String>) {
        val resultStatus = map["resultStatus"]
        if (resultStatus == "9000") {// 支付成功
            paySuccess()
        } else {
            // 判断resultStatus 为非9000则代表可能支付失败
            val resourceId = when (resultStatus) {
                "8000" -> R.string.alipayFail8000
                "4000" -> R.string.alipayFail4000
                "5000" -> R.string.alipayFail5000
                "6001" -> R.string.alipayFail6001
                "6002" -> R.string.alipayFail6002
                "6004" -> R.string.alipayFail6004
                else -> R.string.alipayFailOther

            }

            AppToast.toast(resToString(resourceId))
        }
    }

    /**
     * This is the shared end of both payment paths; finishing keeps the back button from returning
     * to the payment screen.
     */
    private fun paySuccess() {
        AppToast.toast(resToString(R.string.pay_success))
        openPayResultPage()
        finish()
    }
}
