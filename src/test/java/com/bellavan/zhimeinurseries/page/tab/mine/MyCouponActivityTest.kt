/*
 * Tests the coupon page's unused, used and expired tabs. The first test seeds coupons 11 to 21,
 * each received by the logged-in parent, plus receipts of coupons 1 and 2. The receipt of 2
 * carries an order number and the test expects it on the used tab. It checks paging on the unused
 * tab, the stamp on each tab, and that "use now" on an unused coupon closes the page and shows the
 * MainActivity fragment tagged "1". The second test checks that coupons ending today, by date
 * alone or at 23:59:59, still count as unused and valid.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.page.MainActivity
import com.bellavan.zhimeinurseries.page.tab.mine.adapter.MyCouponAdapter
import com.bellavan.zhimeinurseries.page.tab.shop.shopState
import com.bellavan.zhimeinurseries.page.tab.shop.start
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.page.tab.shop.tapRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Coupon
import server.ReceivedCoupon
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MyCouponActivityTest {
    private lateinit var page: MyCouponActivity
    private val list get() = page.findViewById<RecyclerView>(R.id.recyclerMyCoupon)
    private val rows get() = (list.adapter as MyCouponAdapter).data

    /**
     * Taps a tab header and waits until the rows' coupon ids equal the given ones, in order.
     */
    private fun tab(id: Int, vararg couponIds: Int) {
        page.tapOn(id)
        waitFor { rows.map { it.coupon_id } == couponIds.toList() }
    }

    /** The first row's stamp: used, expired or none (0). */
    private fun stamp() = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivItem_coupon_status)
        .let { if (it.visibility == View.VISIBLE) shadowOf(it.drawable).createdFromResId else 0 }

    @Test
    fun theTabsListUnusedUsedAndExpiredCouponsAndUseNowSwitchesToTheShop() {
        TestBackend.reset()
        TestBackend.logIn()
        val received = shopState.receivedCoupons.getValue("13800000000")
        (11..21).forEach {
            // For it = 11 this gives name "满110减11", amount "11", threshold "110.00", valid from
            // 2024 to 2030.
            shopState.coupons.add(Coupon(it, "满${it * 10}减$it", "$it", "${it * 10}.00", "2024-01-01", "2030-12-31"))
            received.add(ReceivedCoupon(it))
        }
        // A receipt of coupon 1 from the reset state with no order. The wait below expects it
        // after 21, at the very end of the unused list.
        received.add(ReceivedCoupon(1))
        received.add(ReceivedCoupon(2, "ZM20250115200000004"))
        // MainActivity is built first so that "use now" has a main page whose shop fragment can be
        // checked afterwards.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        page = start(MyCouponActivity::class.java)

        // The unused list holds 12 coupons (11 to 21, then 1). The first page shows 10 of them,
        // and the row for coupon 11 shows its threshold "110.00".
        waitFor { rows.size == 10 }
        assertEquals("满110.00元可用", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvItem_coupon_limit).text.toString())
        list.scrollToEnd()
        // Scrolling to the end loads the second page, which brings the total to all 12.
        waitFor { rows.map { it.coupon_id } == (11..21) + 1 }

        tab(R.id.tvMyCoupon_used, 2)
        assertEquals(R.drawable.icon_coupon_used, stamp())
        // "Use now" of a used coupon does nothing.
        list.tapRow(0, R.id.tvItem_coupon_status)
        assertFalse(page.isFinishing)
        // Coupon 3 is not added here, so the expired row comes from the reset state.
        tab(R.id.tvMyCoupon_invalid, 3)
        assertEquals(R.drawable.icon_coupon_invalid, stamp())

        // Going back to the unused tab loads from the first page again, so only the 10 rows 11 to
        // 20 are present.
        tab(R.id.tvMyCoupon_noUse, *(11..20).toList().toIntArray())
        assertEquals(0, stamp())
        list.tapRow(0, R.id.tvItem_coupon_status)
        assertTrue(page.isFinishing)
        // Fragment "1" of the main page is expected to be shown, not hidden, once the coupon page
        // finishes.
        assertFalse(main.supportFragmentManager.findFragmentByTag("1")!!.isHidden)
    }

    @Test
    fun aCouponEndingLaterTodayIsShownUnusedAndValid() {
        TestBackend.reset()
        TestBackend.logIn()
        // Today by the default clock, so the test date follows the machine running it.
        val today = LocalDate.now().toString()
        shopState.coupons.add(Coupon(11, "今日到期券", "5", "30.00", "2024-01-01", today))
        shopState.coupons.add(Coupon(12, "今晚到期券", "5", "30.00", "2024-01-01", "$today 23:59:59"))
        shopState.receivedCoupons.getValue("13800000000").addAll(listOf(ReceivedCoupon(11), ReceivedCoupon(12)))
        page = start(MyCouponActivity::class.java)

        waitFor { rows.map { it.coupon_id } == listOf(11, 12) }
        for (i in 0..1) {
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            // Each row is expected to show no stamp and the orange background that the test treats
            // as valid and unused.
            assertTrue(row.findViewById<View>(R.id.ivItem_coupon_status).visibility != View.VISIBLE)
            assertEquals(R.drawable.img_my_coupon_org, shadowOf(row.findViewById<View>(R.id.consItem_coupon_parent).background).createdFromResId)
        }
    }
}
