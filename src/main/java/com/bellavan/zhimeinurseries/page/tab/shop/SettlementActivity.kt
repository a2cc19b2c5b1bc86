/*
 * Builds an order-settlement page. begin reads the goods id, cart type and coupon id from the
 * intent. requestPageData sends them with a timestamp and a signature; on success it stores the
 * response in mPageData and fills in the address, goods list and amounts. Picking an address (via
 * onActivityResult) or a coupon (via the dialog callback) updates mAddress or mCouponId and
 * requests the page again, so the amounts follow the latest response. mPageData is lateinit and
 * set only by a successful response, and the confirm button hands the ids and a goods summary to
 * PayActivity.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.BaseOrderGoodsBean
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.AddressBean
import com.bellavan.zhimeinurseries.bean.response.GoodsCouponBean
import com.bellavan.zhimeinurseries.bean.response.SettlementResponse
import com.bellavan.zhimeinurseries.custom_view.dialog.CouponSettlementDialog
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.shop.adapter.SettlementCartAdapter
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.checkLogin
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.openActivityForResult
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import com.bellavan.zhimeinurseries.utils.toJSON
import com.google.gson.Gson

/**
 * 结算界面
 */
class SettlementActivity : BaseNetworkActivity(), CouponSettlementDialog.OnCouponSelectListener {

    // 标题
    override val title = resToString(R.string.settlement)

    // 布局ID
    override val layoutId = R.layout.act_settlement

    /**
     * Goods id, cart type and coupon id are kept as strings, where empty means absent; all three
     * are sent with every page request.
     */
    private var mGoodsId = ""
    private var mCartType = ""
    private var mCouponId = ""

    private lateinit var mPageData: SettlementResponse

    /**
     * Null until a response carries an address object or the address list returns one; confirming
     * is refused while it is null.
     */
    private var mAddress: AddressBean? = null
    private var mCoupon: GoodsCouponBean? = null

    /**
     * Created on first use; setGoodsList attaches it to the list on every response.
     */
    private val mAdapter by lazy { SettlementCartAdapter() }



    override fun begin() {
        // When checkLogin returns false, no extras are read and no request is made.
        if (!checkLogin(this)) return

        // A missing extra becomes an empty string, so later comparisons and the request never see
        // null.
        mGoodsId = intent.getStringExtra(C.Key.KEY_GOODS_ID) ?: ""
        mCartType = intent.getStringExtra(C.Key.KEY_CART_TYPE) ?: ""

        mCouponId = intent.getStringExtra(C.Key.KEY_COUPON_ID) ?: ""

        requestPageData()
    }

    override fun setViewListener(): List<View> {
        return listOf(
            findViewById<ConstraintLayout>(R.id.consSettlement_address),
            findViewById<ConstraintLayout>(R.id.consSettlement_coupon),
            findViewById<TextView>(R.id.tvSettlement_sure)
        )
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            // 地址
            R.id.consSettlement_address -> openActivityForResult(this, 1, AddressListActivity::class.java)

            // 优惠券
            R.id.consSettlement_coupon -> {
                // mPageData is unset until the first successful response, so a tap before then
                // does nothing.
                if (!::mPageData.isInitialized) return
                val data = mPageData
                if (data.coupon_list.isNullOrEmpty()) {
                    AppToast.toast(resToString(R.string.no_coupons_to_sue))
                } else {
                    CouponSettlementDialog(data.coupon_list!!, this).show(supportFragmentManager)
                }
            }

            // 确认支付
            R.id.tvSettlement_sure -> {
                if (mAddress == null) {
                    AppToast.toast(resToString(R.string.please_set_receive_address))
                    return
                }
                // Each cart entry becomes an order-goods summary, with goods_num turned into text.
                val goods_list = mPageData.cartList.map {
                    with(it) {
                        BaseOrderGoodsBean(goods_logo, goods_name, goods_num.toString(), price, goods_skuinfo)
                    }
                }
                // The coupon id is whatever the last selection or intent left, possibly empty.
                val pairs = arrayOf(
                    "key_goods_id" to mGoodsId,
                    "key_address_id" to mAddress!!.address_id.toString(),
                    "key_coupon_id" to mCouponId,
                    "key_cart_type" to mCartType,
                    "key_cart_list" to goods_list
                )
                openActivity(this, PayActivity::class.java, *pairs)
                // The to_pay event goes out after PayActivity is started and before this screen
                // finishes.
                EventBean("to_pay").sendEvent()
                finish()
            }
        }
    }

    override fun onEventBus(data: EventBean) {
        // Any other message is ignored.
        if (data.msg == "pay_wx_success") finish()
    }

    /**
     * 请求页面数据
     */
    private fun requestPageData() {
        val timestamp = timestampPair()
        val cartType = "cart_type" to mCartType
        // When the cart type is "0", the fixed "1" is sent instead of mGoodsId; e.g. mCartType "0"
        // with mGoodsId "37" sends goods_id "1".
        val goodsId = "goods_id" to if (mCartType == "0") "1" else mGoodsId
        // With no address yet, address_id is sent empty.
        val addressId = "address_id" to (mAddress?.address_id?.toString() ?: "")
        val couponId = "coupon_id" to mCouponId
        // The signature covers exactly the five pairs above. A parameter added to the request array but not to
        // this map is left out of the signature.
        val sign = signPair(mapOf(timestamp, cartType, goodsId, addressId, couponId))
        requestDataApi("settlementPageData", arrayOf(timestamp, cartType, goodsId, addressId, couponId, sign),
            response = { data: SettlementResponse? ->
                if (data != null) {
                    findViewById<ConstraintLayout>(R.id.consSettlement_main).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.consSettlement_bottom).visibility = View.VISIBLE
                    mPageData = data
                    val address = toJSON(data.address)
                    // The address is parsed only when its JSON text starts with '{'. Any other
                    // form leaves mAddress as it was, so a chosen address survives a response
                    // without one.
                    if (address.startsWith("{"))
                        mAddress = Gson().fromJson(address, AddressBean::class.java)
                    setAddress()
                    setGoodsList()
                    setGoodsInfo()
                }
            },
            onFail = { _: Int, msg: String ->
                if (msg == "地址错误" && mAddress == null) {
                    // The panels are hidden only when the failure message equals the fixed
                    // address-error text and no address is held; any other failure leaves the page
                    // as it is.
                    findViewById<ConstraintLayout>(R.id.consSettlement_main).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.consSettlement_bottom).visibility = View.GONE
                }
            })
    }

    /**
     * 设置地址
     */
    private fun setAddress() {
        if (mAddress != null) {
            val address = mAddress!!
            // Consignee and phone share one line, separated by a space, two tabs and a space.
            findViewById<TextView>(R.id.tvSettlement_addressTitle).text = "${address.consignee} \t\t ${address.telephone}"
            // Province, city, district and street are joined with no separator.
            findViewById<TextView>(R.id.tvSettlement_address).text = "${address.province}${address.city}${address.district}${address.address}"
        }
    }

    /**
     * 设置商品列表
     */
    private fun setGoodsList() {
        // The layout manager and adapter are set again on every response, and setList replaces the
        // items shown.
        findViewById<RecyclerView>(R.id.recyclerSettlement).setLinearLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerSettlement).adapter = mAdapter
        mAdapter.setList(mPageData.cartList)
    }

    /**
     * 设置订单金额等
     */
    private fun setGoodsInfo() {
        val data = mPageData
        // A coupon is looked up only while none is held, matching the coupon whose id text equals
        // mCouponId; e.g. mCouponId "5" matches coupon_id 5. With no match, mCoupon stays null and
        // the coupon label is left untouched.
        if (mCoupon == null) mCoupon = data.coupon_list?.firstOrNull { it.coupon_id.toString() == mCouponId }
        findViewById<TextView>(R.id.tvSettlement_smallTotal).text = resToString(R.string.price_, data.order_amount)
        findViewById<TextView>(R.id.tvSettlement_smallTotal_num).text = resToString(R.string.total_num_, data.total_num.toString())
        if (mCoupon != null) {
            val coupon = mCoupon!!
            findViewById<TextView>(R.id.tvSettlement_coupon).text = "¥${coupon.money} : ${coupon.title}"
        }
        // Every amount comes straight from the response; express_fee and total_num are converted
        // to text first.
        findViewById<TextView>(R.id.tvSettlement_expressFee).text = resToString(R.string.price_, data.express_fee.toString())
        findViewById<TextView>(R.id.tvSettlement_smallTotal2).text = resToString(R.string.small_total_amount_, data.order_amount)
        findViewById<TextView>(R.id.tvSettlement_expressFee2).text = resToString(R.string.express_fee_, data.express_fee.toString())
        findViewById<TextView>(R.id.tvSettlement_total).text = resToString(R.string.total_price_, data.total_price)
    }

    override fun onCouponSelect(coupon: GoodsCouponBean?) {
        mCoupon = coupon
        // Deselecting clears the id, so PayActivity receives an empty coupon id. The page is
        // requested again with it, so the amounts follow the chosen coupon.
        mCouponId = coupon?.coupon_id?.toString() ?: ""
        // The label changes at once, but the amounts change only when the new response arrives.
        if (mCoupon == null)
            findViewById<TextView>(R.id.tvSettlement_coupon).text = resToString(R.string.select_and_use_coupon)
        else
            findViewById<TextView>(R.id.tvSettlement_coupon).text = "¥${mCoupon!!.money} : ${mCoupon!!.title}"
        requestPageData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.e("onActivityResult : requestCode = $requestCode | resultCode = $resultCode | data = ${data?.extras}")
        // Only the result code is checked. A null intent or a missing extra sets mAddress to null
        // before the page is requested again.
        if (resultCode == C.Code.RESULT_CODE_SELECT_ADDRESS) {
            mAddress = data?.getParcelableExtra(C.Key.KEY_ADDRESS)
            requestPageData()
        }
    }

}
