/*
 * Drives PayActivity under Robolectric against the test backend, with the WeChat API on MyApp
 * swapped for a dynamic proxy. reset logs in and installs the proxy. The proxy keeps each PayReq
 * given to sendReq in [sent], and on handleIntent it passes [answer] to the event handler. restore
 * puts the saved API back. open builds the page from intent extras and waits for the order number.
 * weChatAnswers sets [answer] before building WXPayEntryActivity, so the reply reaches the waiting
 * page.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import com.bellavan.zhimeinurseries.MyApp
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.text
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.bean.response.CreateOrderResponse
import com.bellavan.zhimeinurseries.page.MainActivity
import com.bellavan.zhimeinurseries.page.tab.mine.MyOrderActivity
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PayActivityTest {
    private lateinit var page: PayActivity
    /**
     * Saved so restore can reinstall it; MyApp.instance is shared, so without that the proxy would
     * outlive the test.
     */
    private lateinit var realWeChat: IWXAPI
    private val sent = mutableListOf<PayReq>()
    /**
     * While null, handleIntent returns false and no onResp is delivered.
     */
    private var answer: BaseResp? = null

    /** WeChat as its SDK shows it: it takes the pay request, and when it opens the app's callback hands back [answer]. */
    @Before
    fun reset() {
        TestBackend.reset()
        TestBackend.logIn()
        realWeChat = MyApp.instance.wxApi
        // handleIntent's second argument is the event handler; sendReq returns the list's add
        // result, true.
        MyApp.instance.wxApi = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            when (method.name) {
                "sendReq" -> sent.add(args[0] as PayReq)
                "handleIntent" -> answer?.let { (args[1] as IWXAPIEventHandler).onResp(it); true } ?: false
                else -> false
            }
        } as IWXAPI
    }

    @After
    fun restore() {
        MyApp.instance.wxApi = realWeChat
    }

    private fun open(vararg extras: Pair<String, Any>) {
        page = start(PayActivity::class.java, *extras)
        // The order number shows only after the page has its order, whether the backend created it
        // or it came from the extras.
        waitFor { page.text(R.id.tvPay_orderNo).isNotEmpty() }
    }

    private fun weChatAnswers(code: Int) {
        // Set before the entry page is built, since the proxy reads it when handleIntent is
        // called.
        answer = PayResp().apply { errCode = code }
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup()
    }

    @Test
    fun ordersTheSettledLinesAndHandsTheirPayParametersToWeChat() {
        // Cart type "0" with an empty goods id orders the user's settled cart lines to address 1,
        // with no coupon.
        open("key_cart_type" to "0", "key_goods_id" to "", "key_address_id" to "1", "key_coupon_id" to "")
        // WeChat, the default way, shows as chosen before any tap.
        assertEquals(listOf(0xFFFF7648.toInt(), Color.WHITE), listOf(R.id.ivPay_payType_wx, R.id.ivPay_payType_zfb)
            .map { (page.findViewById<ImageView>(it).drawable as GradientDrawable).color!!.defaultColor })
        // Opening the page created the order, so the newest backend order is the one shown.
        val order = shopState.orders.last()
        assertEquals(listOf(order.order_no, "128.00"), listOf(page.text(R.id.tvPay_orderNo), page.text(R.id.tvPay_amount)))
        assertEquals(listOf(1, "11", "广东省"), listOf(order.order_status, order.order_info_list.single().sku_id, order.address!!.province))
        assertEquals(listOf(2), shopState.carts["13800000000"]!!.map { it.cart_id })
        assertEquals(19 to 327, shopState.goods("101").let { it.sku("11").stores to it.sales })

        page.tapOn(R.id.tvPay_sure)
        // The pay parameters come from a backend request, so the test waits for sendReq instead of
        // checking at once.
        waitFor { sent.isNotEmpty() }
        assertEquals(listOf("wx0000000000000000", "1600000001", "Sign=WXPay"), sent[0].let { listOf(it.appId, it.partnerId, it.packageValue) })
        assertTrue(sent[0].prepayId.startsWith("wx"))
        // Nothing came back from WeChat: the order waits for pay.
        assertFalse(page.isFinishing)
        assertEquals(1, order.order_status)
    }

    @Test
    fun weChatsAnswerIsShownAndAPaidOrderOpensTheResultWhichSelectsTheShopTab() {
        // Built first so the shop tab (tag "1") can be seen selected once payment succeeds.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // An existing order is passed in the extras, so the page shows its amount instead of
        // creating an order.
        open("key_order_data" to CreateOrderResponse("ZM20250301093000001", "55.00"))
        assertEquals("55.00", page.text(R.id.tvPay_amount))

        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        // A cancelled payment shows the cancel toast and leaves the page open.
        waitForToast(R.string.cancel_pay.resToString())
        assertFalse(page.isFinishing)

        weChatAnswers(BaseResp.ErrCode.ERR_OK)
        assertTrue(page.isFinishing)
        val result = shadowOf(page).nextStartedActivity
        assertEquals(PayResultActivity::class.java.name, result.component!!.className)
        // Built from the started intent, so its effect on MainActivity's tabs can be observed.
        val resultPage = Robolectric.buildActivity(PayResultActivity::class.java, result).setup().get()
        waitFor { !main.supportFragmentManager.findFragmentByTag("1")!!.isHidden }

        resultPage.tapOn(R.id.tvPayResult_lookOrder)
        assertEquals(MyOrderActivity::class.java.name, shadowOf(resultPage).nextStartedActivity.component!!.className)
    }

    @Test
    fun anOrderNoLongerWaitingForPayIsRefusedItsParameters() {
        // The seeded order is paid already.
        open("key_order_data" to CreateOrderResponse("ZM20250301093000001", "55.00"))
        // The backend refuses the parameters for a paid order, so sendReq is never reached.
        page.tapOn(R.id.tvPay_sure)
        waitForToast("订单已支付或已取消")
        assertTrue(sent.isEmpty())
    }
}
