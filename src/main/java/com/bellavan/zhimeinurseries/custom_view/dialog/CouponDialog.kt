/*
 * Shows a list of coupons in the base bottom dialog and handles taps on each item's status view. A
 * tap on a claimed, unused coupon is first checked against the selected SKU's price times the
 * quantity. Taps that pass that check, and taps on unclaimed or already used coupons, go to
 * OnCouponActionListener together with a callback. The callback updates the coupon flags after the
 * listener has acted: it claims a coupon, unselects one, or selects one coupon and closes the
 * dialog.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsCouponBean
import com.bellavan.zhimeinurseries.bean.response.GoodsSkuBean
import com.bellavan.zhimeinurseries.custom_view.dialog.adapter.CouponAdapter
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import java.math.BigDecimal

class CouponDialog(
    private val goodsNum: Int,
    private val selectSku: GoodsSkuBean?,
    private val data: List<GoodsCouponBean>,
    private val listener: OnCouponActionListener
) : BaseFragmentDialog() {

    override val title = resToString(R.string.coupons)

    override val layoutRes: Int = R.layout.layout_recycler

    override val cancelAble: Boolean = true

    interface OnCouponActionListener {
        /**
         * isUse is true when the coupon is already claimed; the callback applies the local flag
         * changes, so the listener decides when, or whether, they happen.
         */
        fun onCouponAction(isUse: Boolean, coupon: GoodsCouponBean, callback: () -> Unit)
    }

    internal val mAdapter by lazy {
        CouponAdapter(goodsNum, selectSku)
    }

    override fun beginBusiness() {
        requireView().findViewById<RecyclerView>(R.id.recyclerJust).setLinearLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.recyclerJust).adapter = mAdapter
        mAdapter.apply {
            addChildClickViewIds(R.id.tvItem_coupon_status)
            setList(this@CouponDialog.data)
            setOnItemChildClickListener { adapter, view, position ->
                when(view.id){
                    R.id.tvItem_coupon_status -> {
                        // Guards against a position that no longer maps to an item in the
                        // adapter's data.
                        if(position >= adapter.data.size)
                            return@setOnItemChildClickListener
                        (adapter.data[position] as GoodsCouponBean).also { coupon ->
                            val isReceive = coupon.is_receive == 1
                            if(isReceive){
                                if(coupon.is_use == 0){
                                    if(selectSku==null){
                                        AppToast.toast(resToString(R.string.please_select_goods_sepc))
                                        return@setOnItemChildClickListener
                                    }else{
                                        // Compares exact decimals: price "12.5" with goodsNum 2
                                        // gives 25, which meets a limit_money of "20" (compareTo
                                        // returns 1) but not "30" (returns -1, so the tap is
                                        // dropped without a message).
                                        if(BigDecimal(selectSku.price)
                                                .multiply(BigDecimal(goodsNum))
                                                .compareTo(BigDecimal(coupon.limit_money)) > -1
                                        ) { // > -1 即总价大于等于使用门槛
                                            // ok, 可以使用的优惠券
                                        }else {
                                            return@setOnItemChildClickListener
                                        }
                                    }
                                }
                            }
                            listener.onCouponAction(isReceive, coupon) {
                                try {
                                    if (isReceive) {
                                        // A claimed coupon already in use is being released, so
                                        // its flag is cleared and only that row is redrawn.
                                        if (coupon.is_use != 0) {
                                            coupon.is_use = 0
                                            mAdapter.notifyItemChanged(position)
                                        } else {
                                            // Selecting a coupon clears is_use on every other
                                            // entry in the passed list, so at most one stays
                                            // selected, and then the dialog closes.
                                            this@CouponDialog.data.forEachIndexed { index, bean ->
                                                bean.is_use = if (index == position) 1 else 0
                                            }
                                            dismiss()
                                        }
                                    } else {
                                        // An unclaimed coupon becomes claimed, and the row is
                                        // redrawn so its status view can change.
                                        coupon.is_receive = 1
                                        adapter.notifyItemChanged(position)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
