/*
 * Tests the goods detail page: what it shows, the collect star toggling, the parameters dialog,
 * the SKU dialog with its stock limits, adding to the cart and buying now, coupons, goods that do
 * not exist, and no login; one test lays out AutoTagLayout directly. open starts the page with
 * key_goods_id and waits for the goods name. Taps on the page go through click, while taps inside
 * dialogs use tap directly. Dialogs are found as the last fragment of their type, and SKU tags are
 * picked through pickSpec with a synthetic touch. Backend effects are read back from shopState.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.text
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.custom_view.AutoTagLayout
import com.bellavan.zhimeinurseries.custom_view.dialog.CouponDialog
import com.bellavan.zhimeinurseries.custom_view.dialog.GoodsParamsDialog
import com.bellavan.zhimeinurseries.custom_view.dialog.GoodsSelectSkuDialog
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import server.Coupon
import server.Goods
import server.Sku

@RunWith(RobolectricTestRunner::class)
class GoodsDetailActivityTest {
    private lateinit var page: GoodsDetailActivity

    @Before
    fun reset() {
        TestBackend.reset()
        TestBackend.logIn()
    }

    private fun open(goodsId: String) {
        page = start(GoodsDetailActivity::class.java, "key_goods_id" to goodsId)
        // Loading is asynchronous, and a non-empty name marks the goods as loaded.
        waitFor { page.text(R.id.tvGoodsDetail_name).isNotEmpty() }
    }

    /** This page drops a second tap within 500 ms. */
    private fun click(id: Int) {
        Thread.sleep(300)
        page.tapOn(id)
    }

    /**
     * last() throws when no fragment of type T is present, so a dialog that failed to open fails
     * the test here.
     */
    private inline fun <reified T : DialogFragment> dialog(): T = page.supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun DialogFragment.view(id: Int): View = requireView().findViewById(id)

    private fun skuView(id: Int) = dialog<GoodsSelectSkuDialog>().view(id)

    /** Touches tag [item] of spec row [row] of the SKU dialog. */
    private fun pickSpec(row: Int, item: Int) {
        val tags = (skuView(R.id.recyclerDialog_goods_detail_select) as RecyclerView)
            .findViewHolderForAdapterPosition(row)!!.itemView.findViewById<AutoTagLayout>(R.id.autoItem_sku_content)
        val tag = tags.getChildAt(item)
        // A single ACTION_UP one pixel inside the tag's top-left corner is sent with no
        // ACTION_DOWN, and the tag layout treats it as a tap on that tag.
        tags.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tag.left + 1f, tag.top + 1f, 0))
    }

    private fun tapCoupon(position: Int) = (dialog<CouponDialog>().view(R.id.recyclerJust) as RecyclerView).tapRow(position, R.id.tvItem_coupon_status)

    @Test
    fun showsTheGoodsItsParametersAndTogglesTheCollectStar() {
        open("101")
        // The price is shown to two decimals and the sold count through sold_num_ filled in with
        // "326".
        assertEquals(listOf("¥68.00", R.string.sold_num_.resToString("326")), listOf(R.id.tvGoodsDetail_price, R.id.tvGoodsDetail_soldNum).map { page.text(it) })
        click(R.id.ivGoodsDetail_star)
        waitForToast("收藏成功")
        // The first tap puts 101 before the already collected 102, and the second tap removes it
        // again.
        assertEquals(listOf(102, 101), shopState.collectedGoods["13800000000"])
        click(R.id.ivGoodsDetail_star)
        waitForToast("已取消收藏")
        assertEquals(listOf(102), shopState.collectedGoods["13800000000"])

        click(R.id.consGoodsDetail_params)
        // The parameters dialog lists the two entries held for goods 101.
        assertEquals(2, (dialog<GoodsParamsDialog>().view(R.id.recyclerDialog_goods_params) as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun skuDialogShowsPriceAndStockOfTheChosenSkuAndKeepsTheQuantityWithinIt() {
        open("103")
        click(R.id.consGoodsDetail_select)
        assertEquals("库存10件", (skuView(R.id.tvDialog_goods_detail_select_stock) as TextView).text)
        // Before any choice the summary shows the first option of each spec with quantity 1, in
        // the form name:value;name:value, then tabs and x count.
        assertEquals("颜色:原木色;套装:基础款 \t \t x 1", page.text(R.id.tvGoodsDetail_sku))

        // Tag 1 of row 0 is the second color, and the price switches to that SKU's.
        pickSpec(0, 1)
        assertEquals("¥99.00", (skuView(R.id.tvDialog_goods_detail_select_price) as TextView).text)
        val add = skuView(R.id.tvDialog_goods_detail_add)
        // Seven taps raise the quantity from 1 to 8, and after them add is disabled.
        repeat(7) { tap(add) }
        assertEquals("颜色:彩色;套装:基础款 \t \t x 8", page.text(R.id.tvGoodsDetail_sku))
        assertFalse(add.isEnabled)
        // The last deluxe set: the quantity drops to the one in stock and can't change.
        pickSpec(1, 1)
        assertEquals("颜色:彩色;套装:豪华款 \t \t x 1", page.text(R.id.tvGoodsDetail_sku))
        assertFalse(add.isEnabled || skuView(R.id.tvDialog_goods_detail_reduce).isEnabled)
    }

    @Test
    fun skuDialogStopsTheQuantityAtOneAndAtTheStockOfTheSkuChosen() {
        open("101")
        click(R.id.consGoodsDetail_select)
        // One of 精装 (20 in stock): nothing to take away.
        assertFalse(skuView(R.id.tvDialog_goods_detail_reduce).isEnabled)
        val add = skuView(R.id.tvDialog_goods_detail_add)
        // One tap brings the quantity to 2 before the other SKU is chosen.
        tap(add)
        // Two of 平装, the two in stock: nothing to add.
        pickSpec(0, 1)
        assertEquals("版本:平装 \t \t x 2", page.text(R.id.tvGoodsDetail_sku))
        assertFalse(add.isEnabled)
    }

    @Test
    fun goodsWithoutSpecsShowTheirDetailAsWrittenAndTheirOnlySku() {
        val detail = "<p style=\"color:#f60\">100%纯棉</p><p>可机洗</p>"
        // Goods 105 has a single Sku with empty spec fields and an HTML detail containing # and %.
        shopState.goods.add(Goods(goods_id = 105, cate_id = 1, goods_name = "纯棉围兜", goods_detail = detail, sku_list = listOf(Sku("61", "", "35.00", "", 5))))
        open("105")
        // As HTML, not as a URL-encoded data: URL (where # would end it and % start an escape).
        assertEquals(detail, shadowOf(page.findViewById<WebView>(R.id.webGoodsDetail)).lastLoadDataWithBaseURL.data)
        click(R.id.consGoodsDetail_select)
        // With no specs, the dialog prices the goods' only SKU.
        assertEquals("¥35.00", (skuView(R.id.tvDialog_goods_detail_select_price) as TextView).text)
    }

    @Test
    fun tagLayoutMeasuresTheRowsItLaysOutAndTakesATapOnItsFirstTagWhenNoneIsSelected() {
        // The layout is built with the application context alone, outside any activity.
        val tags = AutoTagLayout(RuntimeEnvironment.getApplication())
        repeat(2) { tags.addItem("标签", false) }
        var tapped = -1
        tags.setOnItemClickListener(object : AutoTagLayout.OnItemClickListener {
            override fun onItemClick(index: Int, itemIndex: Int) { tapped = itemIndex }
        })
        // Both measure specs are 0, which is UNSPECIFIED, so this gives each tag its natural
        // width.
        tags.measure(0, 0)
        // Room for two tags and their gaps (20) but not also for the rows' left margin (30): the second tag makes a second row.
        val width = 2 * (tags.getChildAt(0).measuredWidth + 20) + 2 * 30 + 10
        tags.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
        tags.layout(0, 0, tags.measuredWidth, tags.measuredHeight)
        // The second tag's bottom equal to the layout's height shows that the measured height
        // covers both rows exactly.
        assertEquals(tags.measuredHeight, tags.getChildAt(1).bottom)

        val first = tags.getChildAt(0)
        // With no tag selected, a tap on the first tag must report index 0.
        tags.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, first.left + 1f, first.top + 1f, 0))
        assertEquals(0, tapped)
    }

    @Test
    fun addsToCartAndBuysNowWithTheChosenSkuWithinStock() {
        open("101")
        // No SKU chosen yet: the dialog opens with the first one instead, and adds from there.
        click(R.id.tvGoodsDetail_addToCart)
        // Confirming in the dialog adds the SKU shown, 11, and its cart quantity ends at 2.
        tap(skuView(R.id.tvDialog_goods_detail_cart))
        waitForToast("已加入购物车")
        val cart = shopState.carts["13800000000"]!!
        assertEquals(2, cart.first { it.sku_id == "11" }.goods_num)

        click(R.id.consGoodsDetail_select)
        pickSpec(0, 1)
        tap(skuView(R.id.tvDialog_goods_detail_add))
        tap(skuView(R.id.tvDialog_goods_detail_cart))
        // Choosing SKU 12 and adding once gives quantity 2, which must appear in the cart.
        waitFor { cart.any { it.sku_id == "12" && it.goods_num == 2 } }
        // Two more of the last two in stock are refused.
        click(R.id.tvGoodsDetail_addToCart)
        waitForToast("库存不足")

        click(R.id.tvGoodsDetail_buy)
        // Buy now goes through the backend first, so the test waits for the start without taking
        // it off the queue.
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        val settle = shadowOf(page).nextStartedActivity
        assertEquals(SettlementActivity::class.java.name, settle.component!!.className)
        // Settlement gets the goods id, cart type "1" and an empty coupon id when no coupon is
        // applied.
        assertEquals(listOf("101", "1", ""), listOf("key_goods_id", "key_cart_type", "key_coupon_id").map { settle.getStringExtra(it) })
        // The buy-now record holds the chosen SKU 12 with quantity 2.
        assertEquals("12" to 2, shopState.buyNow["13800000000"]!!.let { it.sku_id to it.goods_num })

        click(R.id.consGoodsDetail_service)
        // The service row starts a dial intent with a tel: Uri.
        assertEquals("tel:400-000-0000", shadowOf(page).nextStartedActivity.data.toString())
        click(R.id.consGoodsDetail_cart)
        assertEquals(ShoppingCartActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        EventBean("to_pay").sendEvent()
        // A to_pay event has to finish the detail page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun couponIsReceivedAndUsedOnlyWithASkuWhosePriceTimesQuantityReachesItsLimit() {
        open("101")
        click(R.id.consGoodsDetail_coupons)
        // The first tap receives coupon 3, which is stored before the already received 1.
        tapCoupon(0)
        waitForToast("领取成功")
        assertEquals(listOf(3, 1), shopState.receivedCoupons["13800000000"]!!.map { it.coupon_id })
        tapCoupon(0)
        // Tapping the received coupon with no SKU chosen only toasts please_select_goods_sepc.
        assertEquals(R.string.please_select_goods_sepc.resToString(), ShadowToast.getTextOfLatestToast())

        // 平装 68.00 x 1 stays under the 99.00 limit; x 2 reaches it.
        click(R.id.consGoodsDetail_select)
        pickSpec(0, 1)
        // Each dialog is dismissed before the next one opens, so dialog<T>() does not find a stale
        // instance.
        dialog<GoodsSelectSkuDialog>().dismiss()
        click(R.id.consGoodsDetail_coupons)
        tapCoupon(0)
        // At 68.00 x 1 the coupon is not applied and the coupon text stays empty.
        assertEquals("", page.text(R.id.tvGoodsDetail_coupon))
        dialog<CouponDialog>().dismiss()
        click(R.id.consGoodsDetail_select)
        tap(skuView(R.id.tvDialog_goods_detail_add))
        dialog<GoodsSelectSkuDialog>().dismiss()
        click(R.id.consGoodsDetail_coupons)
        tapCoupon(0)
        // At 68.00 x 2 = 136.00 the 99.00 limit is reached, so the coupon is applied.
        assertEquals("10元", page.text(R.id.tvGoodsDetail_coupon))
    }

    @Test
    fun aCouponEndingLaterTodayCanStillBeTaken() {
        // The coupon's end date is today's date, so its row must still be takeable.
        shopState.coupons.add(Coupon(4, "今日到期券", "5", "30.00", "2024-01-01", LocalDate.now().toString()))
        open("101")
        click(R.id.consGoodsDetail_coupons)
        val list = dialog<CouponDialog>().view(R.id.recyclerJust) as RecyclerView
        // The coupon list fills asynchronously; the added coupon is its third row.
        waitFor { list.findViewHolderForAdapterPosition(2) != null }
        assertTrue(list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.tvItem_coupon_status).isEnabled)
    }

    @Test
    fun tapsOnGoodsThatDidNotLoadDoNothing() {
        page = start(GoodsDetailActivity::class.java, "key_goods_id" to "999")
        waitForToast("商品不存在")
        listOf(R.id.ivGoodsDetail_star, R.id.consGoodsDetail_select, R.id.consGoodsDetail_params, R.id.consGoodsDetail_coupons,
            R.id.tvGoodsDetail_addToCart, R.id.tvGoodsDetail_buy).forEach { click(it) }
        // None of the taps opened a dialog fragment, because no goods loaded.
        assertTrue(page.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun withoutLoginThePageClosesAtOnce() {
        // Login is cleared after @Before logged in, so the page must refuse during setup.
        UserManager.clear()
        page = start(GoodsDetailActivity::class.java)
        assertEquals(R.string.you_are_not_login.resToString(), ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }
}
