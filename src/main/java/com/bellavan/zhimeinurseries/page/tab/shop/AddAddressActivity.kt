/*
 * Lets the user create a new delivery address or edit an existing one. The province, city and
 * district come from a wheel picker, and the receiver, phone and detail address are typed in.
 * begin chooses the mode from whether an AddressBean came in the intent, and in edit mode fills
 * the form from it. Both the picker's selection and the edit prefill go through selectProvince,
 * which keeps the three region fields and the address TextView in step. On confirm, submitAddress
 * validates the form and calls editAddress or createAddress; a non-null response is toasted, a
 * result code is set and the activity closes.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.AddressBean
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.Utils
import com.bellavan.zhimeinurseries.utils.resToString
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citypickerview.CityPickerView

class AddAddressActivity : BaseNetworkActivity() {

    override val title: String = resToString(R.string.add_address)
    override val layoutId: Int = R.layout.act_add_address

    /**
     * True only when an AddressBean arrived in the intent. It is set once in begin and chooses
     * between the editAddress and createAddress calls.
     */
    private var isEditMode = false

    /**
     * Holds the address being edited and stays null in create mode, so the !! in submitAddress is
     * reached only when isEditMode is true.
     */
    private var mAddressBean: AddressBean? = null

    //省市区PickerView控件
    private val mCityPicker: CityPickerView by lazy {
        CityPickerView()
    }

    /**
     * These hold the region names sent as the province, city and district parameters; they start
     * empty.
     */
    private var mProvince: String = ""
    private var mCity: String = ""
    private var mArea: String = ""

    override fun begin() {
        initCityPicker()
        mAddressBean = intent.getParcelableExtra(C.Key.KEY_ADDRESS)
        isEditMode = (mAddressBean != null)
        if (isEditMode) {
            readyEditAddress()
        }
    }

    override fun setViewListener(): List<View> {
        return listOf(
            findViewById<TextView>(R.id.tvAddAddress_address),
            findViewById<TextView>(R.id.tvAddAddress_sure)
        )
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.tvAddAddress_address -> {
                Utils.getInstance().hideInput(this)
                mCityPicker.showCityPicker()
            }
            R.id.tvAddAddress_sure -> {
                submitAddress()
            }
        }
    }

    private fun initCityPicker() {
        //初始化控件
        mCityPicker.init(this)
        //设置控件
        mCityPicker.setConfig(
            CityConfig.Builder()
                .confirTextColor("#333333")
                .build()
        )
        val onCityItemClickListener = object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                // The fields change only through selectProvince. A
                // null bean from the picker becomes an empty string.
                val provinceName = province?.name ?: ""
                val cityName = city?.name ?: ""
                val districtName = district?.name ?: ""
                selectProvince(provinceName, cityName, districtName)
            }
        }
        mCityPicker.setOnCityItemClickListener(onCityItemClickListener)
    }

    private fun readyEditAddress() {
        findViewById<TextView>(R.id.tvTitle_title).text = resToString(R.string.edit_address)
        mAddressBean?.let {
            findViewById<EditText>(R.id.etAddAddress_receiver).setText(it.consignee)
            findViewById<EditText>(R.id.etAddAddress_mobile).setText(it.telephone)
            // Goes through selectProvince rather than setting the text directly, so mProvince,
            // mCity and mArea hold the saved values and are sent again unchanged if the user does
            // not pick a new region.
            selectProvince(it.province, it.city, it.district)
            findViewById<EditText>(R.id.etAddAddress_detailAddress).setText(it.address)
            // Only an is_default of 1 turns the switch on; any other value leaves it off.
            findViewById<Switch>(R.id.switchAddAddress_default).isChecked = (it.is_default == 1)
        }
    }

    private fun selectProvince(province: String, city: String, district: String) {
        mProvince = province
        mCity = city
        mArea = district
        // The three names are joined with single spaces; with all three empty the text is two
        // spaces, which submitAddress treats as blank and rejects.
        findViewById<TextView>(R.id.tvAddAddress_address).text = "$mProvince $mCity $mArea"
    }

    /**
     * Checks the fields in screen order and stops at the first missing one with a toast, so at
     * most one message shows per tap. Receiver and mobile are trimmed before they are checked and
     * sent; the detail address is checked with isBlank but sent as typed.
     */
    private fun submitAddress() {
        val receiver = findViewById<EditText>(R.id.etAddAddress_receiver).text.trim().toString()
        if (receiver.isBlank()) {
            AppToast.toast(resToString(R.string.please_input_receiver))
            return
        }
        val mobile = findViewById<EditText>(R.id.etAddAddress_mobile).text.trim().toString()
        if (mobile.isBlank()) {
            AppToast.toast(resToString(R.string.please_input_receiver_mobile))
            return
        }
        // The region is judged from the displayed text, not from the fields: province "A" with an
        // empty city and district shows "A  ", which is not blank and passes.
        if (findViewById<TextView>(R.id.tvAddAddress_address).text.isBlank()) {
            AppToast.toast(resToString(R.string.please_select_province_city_area))
            return
        }
        val detailAddress = findViewById<EditText>(R.id.etAddAddress_detailAddress).text.toString()
        if (detailAddress.isBlank()) {
            AppToast.toast(resToString(R.string.please_input_detail_address))
            return
        }
        val paramConsignee: Pair<String, String> = "consignee" to receiver
        val paramTelephone: Pair<String, String> = "telephone" to mobile
        val paramProvince: Pair<String, String> = "province" to mProvince
        val paramCity: Pair<String, String> = "city" to mCity
        val paramDistrict: Pair<String, String> = "district" to mArea
        val paramAddress: Pair<String, String> = "address" to detailAddress
        // The switch maps to the strings "1" or "0", the same encoding that readyEditAddress reads
        // back from is_default.
        val switchValue = if (findViewById<Switch>(R.id.switchAddAddress_default).isChecked) "1" else "0"
        val paramIsDefault: Pair<String, String> = "is_default" to switchValue
        // the same timestamp is sent and signed
        val paramTimestamp: Pair<String, String> = timestampPair()

        if (isEditMode) {
            // Edit mode differs from create only by this extra address_id, which is both sent and
            // included in the signed map.
            val paramAddressId: Pair<String, String> = "address_id" to mAddressBean!!.address_id.toString()
            // Every sent parameter except the signature is also passed to signPair, so the two
            // lists have to change together.
            requestApi(
                "editAddress", arrayOf(
                paramAddressId,
                paramConsignee,
                paramTelephone,
                paramProvince,
                paramCity,
                paramDistrict,
                paramAddress,
                paramIsDefault,
                paramTimestamp,
                signPair(
                    mapOf(
                        paramAddressId,
                        paramConsignee,
                        paramTelephone,
                        paramProvince,
                        paramCity,
                        paramDistrict,
                        paramAddress,
                        paramIsDefault,
                        paramTimestamp
                    )
                )),
                response = {
                    it?.let {
                        AppToast.toast(it)
                        // The result code tells the calling list which action finished; no data is
                        // sent back.
                        setResult(C.Code.RESULT_CODE_EDIT_ADDRESS)
                        finish()
                    }
                }
            )
        } else {
            requestApi(
                "createAddress", arrayOf(
                paramConsignee,
                paramTelephone,
                paramProvince,
                paramCity,
                paramDistrict,
                paramAddress,
                paramIsDefault,
                paramTimestamp,
                signPair(
                    mapOf(
                        paramConsignee,
                        paramTelephone,
                        paramProvince,
                        paramCity,
                        paramDistrict,
                        paramAddress,
                        paramIsDefault,
                        paramTimestamp
                    )
                )),
                response = {
                    it?.let {
                        AppToast.toast(it)
                        setResult(C.Code.RESULT_CODE_ADD_ADDRESS)
                        finish()
                    }
                }
            )
        }
    }

}
