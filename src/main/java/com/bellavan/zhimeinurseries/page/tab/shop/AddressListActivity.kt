/*
 * Shows the user's delivery addresses in a list and lets them pick, create, edit or delete one.
 * begin attaches the adapter and loads the list. A tap on a row returns a default address straight
 * to the caller, or first makes the address the default on the server. Create and edit open
 * AddAddressActivity for a result, and onActivityResult reloads the list when that screen reports
 * an add or an edit. A chosen address goes back to the caller in the intent under
 * C.Key.KEY_ADDRESS, with RESULT_CODE_SELECT_ADDRESS.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.AddressBean
import com.bellavan.zhimeinurseries.bean.response.AddressListResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.shop.adapter.AddressAdapter
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickListener
import com.bellavan.zhimeinurseries.utils.openActivityForResult
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import com.bellavan.zhimeinurseries.utils.toJSON

class AddressListActivity : BaseNetworkActivity() {

    override val title: String = resToString(R.string.receive_address)
    override val layoutId: Int = R.layout.act_address_list

    private val mAdapter: AddressAdapter by lazy {
        AddressAdapter()
    }

    override fun begin() {
        findViewById<RecyclerView>(R.id.recyclerAddress).setLinearLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerAddress).adapter = mAdapter
        mAdapter.setEmptyView(true)
        getAddressList()
    }

    override fun setViewListener(): List<View> {
        findViewById<TextView>(R.id.tvAddressList_create).setOnClickListener(
            OnSingleClickListener(
                {
                    // Opened with no extra, so AddAddressActivity starts in create mode; edit uses
                    // the same request code 1.
                    openActivityForResult(1, AddAddressActivity::class.java)
                }
            )
        )
        mAdapter.addChildClickViewIds(R.id.consItem_address_main, R.id.tvItem_address_edit, R.id.tvItem_address_delete)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (position < adapter.data.size) {
                val bean = adapter.data[position] as AddressBean
                when (view.id) {
                    R.id.consItem_address_main -> {
                        // A tap on the default row returns it at once. On any other row the
                        // address is first made default on the server, and it is returned only if
                        // that call gives a non-null response.
                        if (bean.is_default == 1) {
                            resultAddress(bean)
                        } else {
                            setDefaultAddress(bean)
                        }
                    }
                    R.id.tvItem_address_edit -> {
                        openActivityForResult(
                            1,
                            AddAddressActivity::class.java,
                            C.Key.KEY_ADDRESS to bean
                        )
                    }
                    R.id.tvItem_address_delete -> {
                        // The address itself is removed from the list once the server confirms.
                        deleteAddress(bean.address_id.toString(), bean)
                    }
                }
            }
        }
        // No views are handed to the base class here; every click listener on this screen is set
        // directly above.
        return emptyList()
    }

    /**
     *
     *  返回选中的地址
     */
    private fun resultAddress(addressBean: AddressBean?) {
        logger.e("resultAddress : ${addressBean.toJSON()}")
        // A null bean does nothing, and the activity stays open.
        addressBean?.let {
            val intent = Intent()
            intent.putExtra(C.Key.KEY_ADDRESS, it)
            setResult(C.Code.RESULT_CODE_SELECT_ADDRESS, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.e("onActivityResult : requestCode = $requestCode | resultCode : $resultCode")
        // Only the result code is checked, since create and edit both use request code 1. Other
        // result codes, such as a cancelled editor, leave the list unchanged.
        when (resultCode) {
            C.Code.RESULT_CODE_ADD_ADDRESS, C.Code.RESULT_CODE_EDIT_ADDRESS -> getAddressList()
        }
    }

    /**
     *
     *  获取地址列表
     */
    private fun getAddressList() {
        val paramTimestamp = timestampPair()
        // Asks only for page 1 with 50 rows, and setList replaces the adapter's data, so addresses
        // beyond the first 50 do not appear.
        requestDataApi(
            "getAddressList", arrayOf(
            paramTimestamp,
            "page" to "1",
            "list_row" to "50",
            signPair(
                mapOf(
                    paramTimestamp,
                    "page" to "1",
                    "list_row" to "50"
                )
            )),
            response = { response: AddressListResponse? ->
                response?.let {
                    mAdapter.setList(it.data)
                }
            }
        )
    }

    /**
     *
     *  设置为默认地址
     */
    private fun setDefaultAddress(addressBean: AddressBean) {
        val paramTimestamp = timestampPair()
        // Only address_id and the timestamp are sent and signed; the bean passed in is returned to
        // the caller unchanged once the server answers.
        requestApi(
            "setDefaultAddress", arrayOf(
            paramTimestamp,
            "address_id" to addressBean.address_id.toString(),
            signPair(
                mapOf(
                    paramTimestamp,
                    "address_id" to addressBean.address_id.toString()
                )
            )),
            response = {
                it?.let {
                    resultAddress(addressBean)
                }
            }
        )
    }

    /**
     *
     *  删除收货地址
     */
    private fun deleteAddress(addressId: String, addressBean: AddressBean) {
        val paramTimestamp = timestampPair()
        // The bean is passed along with its id so that the response handler can remove that same
        // row.
        requestApi(
            "deleteAddress", arrayOf(
            paramTimestamp,
            "address_id" to addressId,
            signPair(mapOf(paramTimestamp, "address_id" to addressId))),
            response = {
                it?.let {
                    AppToast.toast(it)
                    // The row is removed locally instead of reloading the list, wherever it is now.
                    mAdapter.remove(addressBean)
                }
            }
        )
    }

}
