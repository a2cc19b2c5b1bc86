/*
 * Tests the address list and the add/edit address form for the logged-in account against the
 * backend. @Before resets the backend, logs in, opens the list and waits for its two rows.
 * addresses reads the account's stored addresses afresh on every access, so checks see what the
 * backend wrote. Form pages are started directly with start, while the list's request to open the
 * form is checked only for its target, and results are fed back to the list with receiveResult.
 * The result codes checked are 12 for choosing an address, 10 for adding one and 11 for editing
 * one.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.text
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.bean.response.AddressBean
import com.bellavan.zhimeinurseries.page.tab.shop.adapter.AddressAdapter
import com.bellavan.zhimeinurseries.utils.resToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddressActivitiesTest {
    /**
     * The !! fails the test if the account has no address entry.
     */
    private val addresses get() = shopState.addresses["13800000000"]!!
    private lateinit var list: AddressListActivity
    private val rows get() = list.findViewById<RecyclerView>(R.id.recyclerAddress)
    private val adapter get() = rows.adapter as AddressAdapter

    @Before
    fun reset() {
        TestBackend.reset()
        TestBackend.logIn()
        list = start(AddressListActivity::class.java)
        // The list loads asynchronously, so later taps wait until both rows are bound.
        waitFor { adapter.data.size == 2 }
    }

    private fun AddAddressActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun choosingAnAddressMakesItTheDefaultAndHandsItBack() {
        assertEquals(listOf("王芳", "王建国"), adapter.data.map { it.consignee })
        // Tapping the main area of row 1 chooses the second address, moving the default flags from
        // the first address to it.
        rows.tapRow(1, R.id.consItem_address_main)
        waitFor { list.isFinishing }
        assertEquals(listOf(0, 1), addresses.map { it.is_default })
        assertEquals(12, shadowOf(list).resultCode)
        assertEquals(2, shadowOf(list).resultIntent.getParcelableExtra<AddressBean>("key_address")!!.address_id)
    }

    @Test
    fun deleteRemovesTheRowAndAStaleTapIsIgnored() {
        rows.tapRow(1, R.id.tvItem_address_delete)
        waitForToast("删除成功")
        assertEquals(listOf(1), addresses.map { it.address_id })
        assertEquals(1, adapter.data.size)
        // A tap that comes for the removed row does nothing.
        adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, rows, 1)
    }

    @Test
    fun newAddressIsRefusedWithoutEachFieldThenSavedAndTheListReloads() {
        list.tapOn(R.id.tvAddressList_create)
        val started = shadowOf(list).nextStartedActivityForResult
        // The form is built separately, because Robolectric only records the start the list made.
        val form = start(AddAddressActivity::class.java)
        assertEquals(AddAddressActivity::class.java.name, started.intent.component!!.className)
        // Each pair is a filling step and the toast the next save must show; the steps build on
        // one another, each supplying the field the previous save lacked.
        for ((fill, message) in listOf<Pair<() -> Unit, Int>>(
            {} to R.string.please_input_receiver,
            { form.type(R.id.etAddAddress_receiver, "李娜") } to R.string.please_input_receiver_mobile,
            { form.type(R.id.etAddAddress_mobile, "13711112222") } to R.string.please_select_province_city_area,
            {
                form.tapOn(R.id.tvAddAddress_address)
                (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                // Idling runs the posted work that writes the chosen region into the field.
                shadowOf(Looper.getMainLooper()).idle()
            } to R.string.please_input_detail_address
        )) {
            fill()
            form.tapOn(R.id.tvAddAddress_sure)
            assertEquals(message.resToString(), ShadowToast.getTextOfLatestToast())
        }
        assertEquals("北京市 北京市 东城区", form.text(R.id.tvAddAddress_address))
        form.type(R.id.etAddAddress_detailAddress, "东直门南大街1号")
        // With the default switch on, the new address becomes the only default: the flags in store
        // order are 0, 0, 1.
        form.findViewById<Switch>(R.id.switchAddAddress_default).isChecked = true
        form.tapOn(R.id.tvAddAddress_sure)
        waitForToast("添加成功")
        assertEquals(10, shadowOf(form).resultCode)
        assertTrue(form.isFinishing)
        assertEquals(listOf(0, 0, 1), addresses.map { it.is_default })

        // Feeding result 10 to the list makes it reload, after which the new address is its first
        // row.
        shadowOf(list).receiveResult(started.intent, 10, null)
        waitFor { adapter.data.size == 3 }
        assertEquals("李娜", adapter.data[0].consignee)
    }

    @Test
    fun editSavesTheChangesAndTheBackendRefusesAWrongMobile() {
        // Passing an AddressBean under key_address opens the form in edit mode, pre-filled with
        // it; the region is shown joined by spaces.
        val form = start(AddAddressActivity::class.java, "key_address" to AddressBean(2, "王建国", "13900000001", "北京市", "北京市", "海淀区", "中关村大街27号"))
        assertEquals("北京市 北京市 海淀区", form.text(R.id.tvAddAddress_address))
        // The backend, not the form, refuses this number, so the page stays open.
        form.type(R.id.etAddAddress_mobile, "1390000")
        form.tapOn(R.id.tvAddAddress_sure)
        waitForToast("收货人手机号格式不正确")
        assertFalse(form.isFinishing)

        form.type(R.id.etAddAddress_mobile, "13900000009")
        form.type(R.id.etAddAddress_detailAddress, "中关村大街1号")
        form.tapOn(R.id.tvAddAddress_sure)
        waitForToast("修改成功")
        assertEquals(11, shadowOf(form).resultCode)
        // addresses[1] is the edited address with id 2.
        assertEquals("13900000009" to "中关村大街1号", addresses[1].let { it.telephone to it.address })
    }
}
