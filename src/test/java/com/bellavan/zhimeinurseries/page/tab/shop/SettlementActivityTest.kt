/*
 * Exercises SettlementActivity, the preview that turns cart lines or a buy-now item into an order.
 * reset logs in and gives the user received coupon 1, so the coupon picker has a row. open builds
 * the page with goods id, cart type and coupon id extras and waits for the total. tapCoupon taps
 * the first row of the newest CouponSettlementDialog; in the first test each tap toggles coupon 1
 * on or off.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.text
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.bean.BaseOrderGoodsBean
import com.bellavan.zhimeinurseries.bean.response.AddressBean
import com.bellavan.zhimeinurseries.custom_view.dialog.CouponSettlementDialog
import com.bellavan.zhimeinurseries.utils.resToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.CartItem
import server.ReceivedCoupon

@RunWith(RobolectricTestRunner::class)
class SettlementActivityTest {
    private lateinit var page: SettlementActivity

    @Before
    fun reset() {
        TestBackend.reset()
        TestBackend.logIn()
        // The !! throws unless logIn has already made the user's coupon list.
        shopState.receivedCoupons["13800000000"]!!.add(ReceivedCoupon(1))
    }

    private fun open(goodsId: String, cartType: String, couponId: String = "") {
        page = start(SettlementActivity::class.java, "key_goods_id" to goodsId, "key_cart_type" to cartType, "key_coupon_id" to couponId)
        waitFor { page.text(R.id.tvSettlement_total).isNotEmpty() }
    }

    private fun texts(vararg ids: Int) = ids.map { page.text(it) }

    /**
     * The last dialog is taken because the picker can be opened more than once in a test.
     */
    private fun tapCoupon() = page.supportFragmentManager.fragments.filterIsInstance<CouponSettlementDialog>().last()
        .requireView().findViewById<RecyclerView>(R.id.recyclerJust).tapRow(0)

    @Test
    fun previewShowsTheDefaultAddressLinesAndTotalsAndConfirmGoesToPay() {
        open("", "0")
        // Cart preview: subtotal 128.00, one item and a fee of 0, so the total is 128.00.
        assertEquals(listOf("王芳 \t\t 13800000000", "广东省深圳市南山区科技园南区1栋101", "¥128.00", "共1件", "¥0", "合计：¥128.00"), texts(R.id.tvSettlement_addressTitle,
            R.id.tvSettlement_address, R.id.tvSettlement_smallTotal, R.id.tvSettlement_smallTotal_num, R.id.tvSettlement_expressFee, R.id.tvSettlement_total))

        // Pick the coupon, clear it, pick it again: the totals follow.
        page.tapOn(R.id.consSettlement_coupon)
        tapCoupon()
        assertEquals("¥10 : 新人专享券", page.text(R.id.tvSettlement_coupon))
        // Coupon 1 takes 10 off: 128.00 − 10 = 118.00.
        waitFor { page.text(R.id.tvSettlement_total) == "合计：¥118.00" }
        page.tapOn(R.id.consSettlement_coupon)
        tapCoupon()
        assertEquals(R.string.select_and_use_coupon.resToString(), page.text(R.id.tvSettlement_coupon))
        waitFor { page.text(R.id.tvSettlement_total) == "合计：¥128.00" }
        // Taps the dialog again without reopening it, so the coupon is picked once more.
        tapCoupon()
        waitFor { page.text(R.id.tvSettlement_total) == "合计：¥118.00" }

        // Another address, as the address list hands it back.
        page.tapOn(R.id.consSettlement_address)
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(AddressListActivity::class.java.name, pick.intent.component!!.className)
        // Request code 12 and an address with id 2 reach the page as the address list's result.
        shadowOf(page).receiveResult(pick.intent, 12, Intent().putExtra("key_address", AddressBean(2, "王建国", "13900000001", "北京市", "北京市", "海淀区", "中关村大街27号")))
        waitFor { page.text(R.id.tvSettlement_addressTitle) == "王建国 \t\t 13900000001" }

        page.tapOn(R.id.tvSettlement_sure)
        val pay = shadowOf(page).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        // The pay page gets no goods id, the new address 2, coupon 1 and cart type 0.
        assertEquals(listOf("", "2", "1", "0"), listOf("key_goods_id", "key_address_id", "key_coupon_id", "key_cart_type").map { pay.getStringExtra(it) })
        assertEquals("儿童启蒙绘本（10册）", pay.getParcelableArrayListExtra<BaseOrderGoodsBean>("key_cart_list")!!.single().goods_name)
        assertTrue(page.isFinishing)
    }

    @Test
    fun underTheFreeDeliveryAmountTheFeeIsAddedAndTheCouponLimitIsNotReached() {
        // A buy-now line of goods 101, sku 12, quantity 1, which cart type "1" reads.
        shopState.buyNow["13800000000"] = CartItem(0, 101, "12", 1)
        open("101", "1", "1")
        // The subtotal of 68.00 is under the free-delivery amount, so the 10 fee gives 78.00.
        // Coupon 1 is passed in but not applied, because the subtotal is below its limit.
        assertEquals(listOf("¥68.00", "¥10", "合计：¥78.00", R.string.select_and_use_coupon.resToString()),
            texts(R.id.tvSettlement_smallTotal, R.id.tvSettlement_expressFee, R.id.tvSettlement_total, R.id.tvSettlement_coupon))
        page.tapOn(R.id.consSettlement_coupon)
        // Instead of a usable pick, the picker answers with the no-coupons toast.
        assertEquals(R.string.no_coupons_to_sue.resToString(), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutAnAddressConfirmAsksForOne() {
        // With no addresses left, no default address is filled in.
        shopState.addresses.clear()
        open("", "0")
        page.tapOn(R.id.tvSettlement_sure)
        assertEquals(R.string.please_set_receive_address.resToString(), ShadowToast.getTextOfLatestToast())
        // Confirming without an address starts no activity.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
