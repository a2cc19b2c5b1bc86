/*
 * Checks the order list page. A @Before hook resets the backend, logs in, opens the page and waits
 * for the first rows, so every test starts on the all-orders tab. The first test walks the status
 * tabs and checks what each row button does: pay, cancel, confirm receipt, delete, open the
 * detail. The second adds eleven more orders to check paging, a retry after a failed page, and
 * that the list reloads from page 1 after an action or after returning from a detail that deleted
 * its order.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.bean.BaseOrderGoodsBean
import com.bellavan.zhimeinurseries.bean.response.CreateOrderResponse
import com.bellavan.zhimeinurseries.page.tab.mine.adapter.MyOrderAdapter
import com.bellavan.zhimeinurseries.page.tab.shop.PayActivity
import com.bellavan.zhimeinurseries.page.tab.shop.shopState
import com.bellavan.zhimeinurseries.page.tab.shop.start
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.page.tab.shop.tapRow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.OrderLine
import server.ShopOrder

@RunWith(RobolectricTestRunner::class)
class MyOrderActivityTest {
    private lateinit var page: MyOrderActivity
    private val list get() = page.findViewById<RecyclerView>(R.id.recyclerOrder)
    private val rows get() = (list.adapter as MyOrderAdapter).data

    @Before
    fun open() {
        TestBackend.reset()
        TestBackend.logIn()
        page = start(MyOrderActivity::class.java)
        waitFor { rows.isNotEmpty() }
    }

    /** Shows the tab [id] and waits for its orders, the latest first. */
    private fun tab(id: Int, vararg orderNos: String) {
        page.tapOn(id)
        waitFor { rows.map { it.order_no } == orderNos.toList() }
    }

    /**
     * Pads i to two digits, so no(9) ends in "09" and no(10) in "10". These numbers all sort after
     * the seeded 2025 ones, so the latest-first lists show them first.
     */
    private fun no(i: Int) = "ZM2026010100000%02d".format(i)

    private fun firstRowText(id: Int) = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun theTabsListTheOrdersByStatusAndTheRowButtonsActOnThem() {
        // The statuses of all orders on the all tab. The first row is the order that waits for
        // payment.
        assertEquals(listOf(1, 3, 2, 0, 4, 4, 4, 4), rows.map { it.order_status })
        assertEquals(listOf("订单编号：ZM20250310211000008", "¥55.00", "去付款"),
            listOf(R.id.tvItem_order_code, R.id.tvItem_order_amount, R.id.tvItem_order_action_right).map(::firstRowText))

        tab(R.id.tvMyOrder_waitPay, "ZM20250310211000008")
        list.tapRow(0, R.id.tvItem_order_action_right)
        val pay = shadowOf(page).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        // The pay page gets the order number and the total as a CreateOrderResponse rather than a
        // new cart.
        assertEquals(CreateOrderResponse("ZM20250310211000008", "55.00"), pay.getParcelableExtra<CreateOrderResponse>("key_order_data"))
        // The one goods line, read as PayActivity reads it.
        assertEquals(listOf(BaseOrderGoodsBean("http://127.0.0.1/img/goods_102.png", "恐龙百科立体书", "1", "45.00", "规格:标准版")),
            pay.getParcelableArrayListExtra<BaseOrderGoodsBean>("key_cart_list"))
        list.tapRow(0, R.id.tvItem_order_action_left)
        answerTip(R.string.sure_cancel_order)
        waitForToast("订单已取消")
        waitFor { rows.isEmpty() }
        // Cancelling returned the order's single unit of SKU 21 of goods 102 to stock.
        assertEquals(6, shopState.goods("102").sku("21").stores) // back in stock

        tab(R.id.tvMyOrder_waitReceive, "ZM20250305081500007")
        list.tapRow(0, R.id.tvItem_order_action_right)
        answerTip(R.string.sure_receive_goods_tip)
        waitForToast("已确认收货")
        waitFor { rows.isEmpty() }

        // The order just received now heads the finished tab, being the latest.
        tab(R.id.tvMyOrder_finish, "ZM20250305081500007", "ZM20250115200000004", "ZM20240310150000003", "ZM20240306110000002", "ZM20240305100000001")
        list.tapRow(0, R.id.tvItem_order_action_right)
        answerTip(R.string.sure_delete_order)
        waitForToast("删除成功")
        waitFor { rows.size == 4 }

        // Waiting to be sent: the button, like a tap on any row, opens the detail.
        tab(R.id.tvMyOrder_waitSend, "ZM20250301093000001")
        // Each pass pops its own started intent, so both the button tap and the plain row tap are
        // checked separately.
        for (view in listOf(R.id.tvItem_order_action_right, View.NO_ID)) {
            list.tapRow(0, view)
            assertEquals(OrderDetailActivity::class.java.name to mapOf("key_order_id" to "ZM20250301093000001"), started(page))
        }
    }

    @Test
    fun theListLoadsPageByPageAndReloadsFromTheFirstPageAfterAnActionOrADeletedDetail() {
        repeat(11) { shopState.orders.add(ShopOrder(no(it), "13800000000", 0, 1, listOf(OrderLine(102, sku_id = "21", goods_num = 1)), total_amount = "55.00")) }
        // Eleven added plus the seeded order that waits for payment make 12. The first page shows
        // the newest 10, no(10) down to no(1).
        tab(R.id.tvMyOrder_waitPay, *(10 downTo 1).map(::no).toTypedArray())
        // A page that failed to load is asked for again.
        list.failLoadMoreThenRetry()
        // All 12 are loaded and the adapter stops offering more once the last page has come.
        waitFor { rows.size == 12 && !(list.adapter as MyOrderAdapter).loadMoreModule.isEnableLoadMore }

        list.scrollToPosition(0)
        // Scrolled back and idled so that row 0 has a view holder to tap.
        shadowOf(Looper.getMainLooper()).idle()
        list.tapRow(0, R.id.tvItem_order_action_left)
        answerTip(R.string.sure_cancel_order)
        waitForToast("订单已取消")
        // Page 1 again, not page 2 added once more.
        waitFor { rows.map { it.order_no } == (9 downTo 0).map(::no) }

        // Back from a detail that deleted its order (result 100).
        shopState.orders.removeIf { it.order_no == no(9) }
        list.tapRow(0)
        // Feeds the detail's result 100 back to the list page, as OrderDetailActivity sets it
        // after a delete. With no(9) gone, the reloaded first page starts at no(8) and again holds
        // 10 rows: no(8) to no(0) and the seeded order.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, 100, null)
        waitFor { rows.first().order_no == no(8) && rows.size == 10 }
    }
}
