/*
 * Tests ShoppingCartActivity against the logged-in user's cart in shopState. open builds the page
 * and waits until its adapter holds the two seeded lines. [cart] shows the backend's lines, while
 * page.mAdapter.data shows what the page holds. tapRow taps a view inside a cart row by id, and
 * assertToast compares the latest toast with a string resource. The tests follow the total, the
 * stock limit, edit-mode deletion, a refused selection, a new intent and a page whose load failed.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.text
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.resToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShoppingCartActivityTest {
    /**
     * Read anew at each use, so it shows the backend's current lines.
     */
    private val cart get() = shopState.carts["13800000000"]!!
    private lateinit var controller: ActivityController<ShoppingCartActivity>
    private lateinit var page: ShoppingCartActivity

    @Before
    fun open() {
        TestBackend.reset()
        TestBackend.logIn()
        controller = Robolectric.buildActivity(ShoppingCartActivity::class.java).setup()
        page = controller.get()
        waitFor { page.mAdapter.data.size == 2 }
    }

    private fun total() = page.text(R.id.tvCart_price)

    private fun tapRow(row: Int, id: Int) = page.findViewById<RecyclerView>(R.id.recyclerCart).tapRow(row, id)

    private fun assertToast(message: Int) = assertEquals(message.resToString(), ShadowToast.getTextOfLatestToast())

    @Test
    fun totalFollowsTheSelectionAndTheQuantities() {
        assertEquals("128.00", total())
        tapRow(1, R.id.ivItem_cart_select)
        waitFor { total() == "187.80" }
        assertEquals(listOf(1, 1), cart.map { it.selected })

        tapRow(1, R.id.tvItem_cart_add)
        waitFor { total() == "217.70" }
        assertEquals(3, cart[1].goods_num)
        // Not below one: no request is made.
        tapRow(0, R.id.tvItem_cart_reduce)
        // No request should happen, so a short sleep comes before checking that the count is still
        // 1.
        Thread.sleep(200)
        assertEquals(1, cart[0].goods_num)

        // All lines are selected, so this tap clears them all.
        page.tapOn(R.id.consCart_select_all)
        waitFor { total() == "0.00" }
        assertEquals(listOf(0, 0), cart.map { it.selected })
        page.tapOn(R.id.tvCart_settlement)
        assertToast(R.string.please_select_one_entity_least)
        assertNull(shadowOf(page).nextStartedActivity)
        page.tapOn(R.id.consCart_select_all)
        waitFor { total() == "217.70" }

        page.tapOn(R.id.tvCart_settlement)
        val settle = shadowOf(page).nextStartedActivity
        assertEquals(SettlementActivity::class.java.name, settle.component!!.className)
        // Cart type "0" settles the cart's selected lines.
        assertEquals("0", settle.getStringExtra("key_cart_type"))
    }

    @Test
    fun quantityBeyondTheStockIsRefusedAndKept() {
        shopState.goods("104").sku("51").stores = 2
        tapRow(1, R.id.tvItem_cart_add)
        waitForToast("库存不足")
        // Both the page's line and the backend's line keep 2.
        assertEquals(listOf(2, 2), listOf(page.mAdapter.data[1].goods_num, cart[1].goods_num))
    }

    @Test
    fun editModeDeletesTheMarkedLinesAndTheCartReloadsAfter() {
        page.tapOn(R.id.tvTitle_action)
        // Edit mode starts from the cart's selection: unmark the selected line.
        tapRow(0, R.id.ivItem_cart_select)
        // With nothing marked, delete only shows a toast.
        page.tapOn(R.id.tvCart_settlement)
        assertToast(R.string.select_none_to_delete)

        tapRow(1, R.id.ivItem_cart_select)
        page.tapOn(R.id.tvCart_settlement)
        waitForToast("删除成功")
        assertEquals(listOf(1), cart.map { it.cart_id })
        page.tapOn(R.id.tvTitle_action)
        waitFor { page.mAdapter.data.map { it.cart_id to it.selected } == listOf(1 to 1) }
        assertEquals("128.00", total())
    }

    @Test
    fun aRefusedSelectionIsUndoneSoSettlingStillNeedsASelectedLine() {
        // The line went from the cart elsewhere: selecting it is refused.
        cart.removeAt(1)
        tapRow(1, R.id.ivItem_cart_select)
        waitForToast("购物车商品不存在")
        // The refused mark is undone, and the total stays 128.00.
        assertEquals(0, page.mAdapter.data[1].selected)
        assertEquals("128.00", total())

        tapRow(0, R.id.ivItem_cart_select)
        waitFor { total() == "0.00" }
        page.tapOn(R.id.tvCart_settlement)
        assertToast(R.string.please_select_one_entity_least)
    }

    @Test
    fun aNewIntentShowsTheCartAsItIsNowEvenEmpty() {
        cart.clear()
        // A new intent reloads the cart, even when it is empty.
        controller.newIntent(Intent())
        waitFor { page.mAdapter.data.isEmpty() }
    }

    @Test
    fun aCartThatDidNotLoadTakesNoTaps() {
        // An unknown token makes the cart load fail with the login toast.
        UserManager.putUserToken("x")
        val page = start(ShoppingCartActivity::class.java)
        waitForToast("请先登录")
        // None of these taps starts another page.
        listOf(R.id.tvTitle_action, R.id.consCart_select_all, R.id.tvCart_settlement).forEach { page.tapOn(it) }
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
