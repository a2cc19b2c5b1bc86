/*
 * Checks the order detail page for orders in each state. Every test resets the backend and logs
 * in, then opens an order by number and waits for its status text. It reads the shown fields, taps
 * the two action buttons, and answers the confirm dialog where one appears. The checks cover
 * paying and cancelling, deleting with result 100, confirming receipt, buying again, an order
 * whose status changed on the server after loading, and an order that belongs to another parent.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.bean.response.CreateOrderResponse
import com.bellavan.zhimeinurseries.custom_view.dialog.LoadingDialog
import com.bellavan.zhimeinurseries.page.tab.shop.CourseDetailActivity
import com.bellavan.zhimeinurseries.page.tab.shop.GoodsDetailActivity
import com.bellavan.zhimeinurseries.page.tab.shop.shopState
import com.bellavan.zhimeinurseries.page.tab.shop.start
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.text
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
import server.Parent

@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {
    private lateinit var page: OrderDetailActivity

    @Before
    fun reset() {
        TestBackend.reset()
        TestBackend.logIn()
    }

    /**
     * Blocks until the status label shows the expected text, so the other fields are loaded before
     * they are read.
     */
    private fun open(orderNo: String, status: String) {
        page = start(OrderDetailActivity::class.java, "key_order_id" to orderNo)
        waitFor { page.text(R.id.tvOrderDetail_status) == status }
    }

    private fun texts(vararg ids: Int) = ids.map { page.text(it) }

    @Test
    fun anOrderWaitingForPayShowsItselfAndPaysOrIsCancelledThenDeleted() {
        open("ZM20250310211000008", "待付款")
        // Worked totals: express fee 10.00 plus goods 45.00 gives the shown 55.00 total.
        assertEquals(listOf("请在2小时内完成支付", "收货人：王芳", "13800000000", "广东省 深圳市 南山区 科技园南区1栋101", "¥10.00", "¥45.00", "¥55.00",
            "订单编号：ZM20250310211000008", "创建时间：2025-03-10 21:10:00", "取消订单", "去付款"),
            texts(R.id.tvOrderDetail_desc, R.id.tvOrderDetail_receiver, R.id.tvOrderDetail_mobile, R.id.tvOrderDetail_address,
                R.id.tvOrderDetail_expressFee, R.id.tvOrderDetail_orderTotal, R.id.tvOrderDetail_total, R.id.tvOrderDetail_code,
                R.id.tvOrderDetail_createTime, R.id.tvOrderDetail_action_left, R.id.tvOrderDetail_action_right))
        page.tapOn(R.id.tvOrderDetail_action_right)
        // The pay extra carries the order number and that 55.00 total.
        assertEquals(CreateOrderResponse("ZM20250310211000008", "55.00"), started(page).second["key_order_data"])

        page.tapOn(R.id.tvOrderDetail_action_left)
        answerTip(R.string.sure_cancel_order)
        waitForToast("订单已取消")
        // Cancelled: no description (not the finished one's, nor wait-pay's left over).
        waitFor { page.text(R.id.tvOrderDetail_status) == "已取消" }
        // Once cancelled, the left button offers buying again and the right one deletes.
        assertEquals(listOf("", "再次购买", "删除订单"), texts(R.id.tvOrderDetail_desc, R.id.tvOrderDetail_action_left, R.id.tvOrderDetail_action_right))

        page.tapOn(R.id.tvOrderDetail_action_right)
        waitForToast("删除成功")
        // Result 100 is the code MyOrderActivity reloads on when the detail comes back.
        assertEquals(100, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aSentOrderShowsItsExpressAndOnceReceivedIsFinishedAndBoughtAgain() {
        open("ZM20250305081500007", "待收货")
        assertEquals(listOf("还剩5天自动确认收货", "付款时间：2025-03-05 08:16:20", "查看物流", "确认收货"),
            texts(R.id.tvOrderDetail_desc, R.id.tvOrderDetail_payTime, R.id.tvOrderDetail_action_left, R.id.tvOrderDetail_action_right))
        page.tapOn(R.id.tvOrderDetail_action_left)
        // lookExpress is answered (the page ignores the answer): no failure toast.
        waitFor { page.supportFragmentManager.fragments.none { it is LoadingDialog } }
        assertNull(ShadowToast.getTextOfLatestToast())

        page.tapOn(R.id.tvOrderDetail_action_right)
        waitForToast("已确认收货")
        waitFor { page.text(R.id.tvOrderDetail_status) == "已完成" }
        assertEquals(R.string.finish_order_tip.resToString(), page.text(R.id.tvOrderDetail_desc))
        page.tapOn(R.id.tvOrderDetail_action_left)
        // For a goods order, buying again opens the goods detail of goods 101.
        assertEquals(GoodsDetailActivity::class.java.name to mapOf("key_goods_id" to "101"), started(page))
    }

    @Test
    fun aCourseSignUpNamesTheChildAndBuyingAgainOpensTheCourse() {
        open("ZM20240305100000001", "已完成")
        // For a course order the receiver line shows the child's name and the total is 99.00.
        assertEquals(listOf("收货人：小明", "13800000000", "¥99.00"), texts(R.id.tvOrderDetail_receiver, R.id.tvOrderDetail_mobile, R.id.tvOrderDetail_total))
        page.tapOn(R.id.tvOrderDetail_action_left)
        // For a course order, buying again opens the course detail instead of the goods detail.
        assertEquals(CourseDetailActivity::class.java.name to mapOf("key_course_id" to "101"), started(page))
    }

    @Test
    fun anOrderThatChangedMeanwhileIsNotCancelledAndAnotherParentsOrderIsNotShownNorActedOn() {
        open("ZM20250310211000008", "待付款")
        // The status changes on the server while the page still shows the old one, so the cancel
        // is refused with a toast and the label stays "待付款".
        shopState.order("13800000000", "ZM20250310211000008").order_status = 0
        page.tapOn(R.id.tvOrderDetail_action_left)
        answerTip(R.string.sure_cancel_order)
        waitForToast("订单状态已变更，请刷新后重试")
        assertEquals("待付款", page.text(R.id.tvOrderDetail_status))

        TestBackend.server.state.accounts.parents.add(Parent("13900000000"))
        TestBackend.logIn("13900000000")
        // The same order number opened as the second parent finds no order.
        page = start(OrderDetailActivity::class.java, "key_order_id" to "ZM20250310211000008")
        waitForToast("订单不存在")
        // With no detail shown its buttons do nothing.
        page.tapOn(R.id.tvOrderDetail_action_left)
        page.tapOn(R.id.tvOrderDetail_action_right)
        // Neither button starts a page when no detail has loaded.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
