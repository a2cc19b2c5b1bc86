/*
 * Shows the signed-in user's shopping cart and keeps it in step with the backend. getPageData
 * loads the cart into mPageData and installs an UnEditPresenter, and every row tap, select-all tap
 * and settlement tap goes through whichever ICartPresenter mPresenter currently holds. onAction
 * toggles between the normal presenter, which sends each selection or quantity change to the
 * backend and adjusts the shown total, and an EditPresenter, which selects locally and deletes.
 * The presenter's cartList is the list handed to the adapter, so presenters change items in place
 * and then notify the adapter.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.content.Intent
import android.view.View
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.ShoppingCartBean
import com.bellavan.zhimeinurseries.bean.response.ShoppingCartResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.shop.adapter.ShoppingCartAdapter
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.checkLogin
import com.bellavan.zhimeinurseries.utils.openSettlementPage
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import kotlinx.android.synthetic.main.act_shopping_cart.*
import java.math.BigDecimal

class ShoppingCartActivity : BaseNetworkActivity() {

    override val title: String = resToString(R.string.shopping_cart)

    override val layoutId: Int = R.layout.act_shopping_cart

    override val actionText: String
        get() = resToString(R.string.edit)

    /**
     * Toggled only by onAction; true while EditPresenter is installed.
     */
    private var isEditMode = false

    /**
     * Assigned only by a successful non-empty getCartList load; onAction returns early until then.
     */
    lateinit var mPageData: ShoppingCartResponse

    /**
     * Built anew on each use, after getPageData has assigned mPageData, over the cart_list of the
     * latest load.
     */
    private val unEditPresenter: UnEditPresenter get() = UnEditPresenter(mPageData.cart_list!!)
    /**
     * Created once and reused across edit sessions; its list is refilled on entering edit mode and
     * cleared on leaving.
     */
    private val editPresenter: EditPresenter by lazy { EditPresenter(arrayListOf()) }
    /**
     * Set only once a non-empty cart loads, so onViewClicked guards on it; row clicks need no
     * guard because the adapter has no rows before then.
     */
    private lateinit var mPresenter: ICartPresenter
    val mAdapter: ShoppingCartAdapter by lazy {
        ShoppingCartAdapter(arrayListOf())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        logger.d("onNewIntent")
        getPageData()
    }

    /**
     * A finished or started payment closes the cart, since its contents and selection are then out
     * of date.
     */
    override fun onEventBus(data: EventBean) {
        if (data.msg == "pay_finish" || data.msg == "to_pay") {
            logger.d("onEventBus : EventBean.PAY_FINISH")
            finish()
        }
    }

    override fun begin() {
        // A user who is not logged in gets no event registration, adapter or load.
        if (!checkLogin(this)) return
        registerEvent()
        recyclerCart.setLinearLayoutManager()
        recyclerCart.adapter = mAdapter
        mAdapter.setEmptyView(true)
        getPageData()
    }

    override fun setViewListener(): List<View> {
        mAdapter.addChildClickViewIds(
            R.id.ivItem_cart_select,
            R.id.tvItem_cart_add,
            R.id.tvItem_cart_reduce
        )
        // Rows pass the adapter's own list as data, so presenters change the same items the
        // adapter draws.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            (adapter.data as ArrayList<ShoppingCartBean>).let {
                // Ignores positions past the end of the list, for example a click arriving after
                // rows were removed.
                if (position < it.size) {
                    when (view.id) {
                        R.id.ivItem_cart_select -> mPresenter.onGoodsSelectChanged(position,it)
                        R.id.tvItem_cart_add -> mPresenter.onGoodsNumChanged(true, position,it)
                        R.id.tvItem_cart_reduce -> mPresenter.onGoodsNumChanged(false, position,it)
                        else -> {
                        }
                    }
                }
            }
        }
        return listOf(consCart_select_all, tvCart_settlement)
    }

    override fun onViewClicked(viewId: Int) {
        // Until the cart has come there is nothing to select or settle.
        if (!::mPresenter.isInitialized) return
        when (viewId) {
            R.id.consCart_select_all -> mPresenter.onSelectAllOrNone()
            R.id.tvCart_settlement -> mPresenter.onSettlementOrDelete()
            else -> {
            }
        }
    }

    private fun getPageData() {
        // The request is signed over the timestamp alone, since getCartList sends no other
        // parameters.
        val timestamp = timestampPair()
        val sign = signPair(mapOf(timestamp))
        requestDataApi<ShoppingCartResponse?>("getCartList",arrayOf(timestamp, sign), response = {
            if (it == null || it.cart_list.isNullOrEmpty()) {
                mAdapter.setList(null)
                errorOrNull()
            } else {
                mPageData = it
                // Each load builds a fresh UnEditPresenter, so its cached isSelectAll starts
                // unset.
                mPresenter = unEditPresenter
                mAdapter.setNewInstance(mPresenter.cartList)
                // Must follow the presenter assignment, since it reads mPresenter.cartList.
                isSelectAllAfterChange()
                setPriceInfo()
                setAction(resToString(R.string.edit))
                consCart_bottom.visibility = View.VISIBLE
            }
        })
    }

    override fun onAction() {
        logger.d("onAction")
        // Until the cart has come there is nothing to edit.
        if (!::mPageData.isInitialized) return
        isEditMode = !isEditMode
        if (isEditMode) {
            setAction(resToString(R.string.finish))
            tvCart_settlement.text = resToString(R.string.move_to_delect)
            consCart_price.visibility = View.GONE
            // EditPresenter's list is refilled from mPageData.copyCartList(), and selection in
            // edit mode is never sent to the backend.
            mPresenter = editPresenter
            with(mPresenter.cartList) {
                clear()
                addAll(mPageData.copyCartList())
            }
            mAdapter.setNewInstance(mPresenter.cartList)
            isSelectAllAfterChange()
        } else {
            setAction(resToString(R.string.edit))
            tvCart_settlement.text = resToString(R.string.settlement)
            consCart_price.visibility = View.VISIBLE
            // The getter builds a new presenter over mPageData.cart_list, which a delete in edit
            // mode has already updated.
            mPresenter = unEditPresenter
            mAdapter.setNewInstance(mPresenter.cartList)
            editPresenter.cartList.clear()
            // Reloaded, so the selection and total after a delete are the backend's.
            getPageData()
        }
    }

    /**
     * Used when the cart is empty after a load or after the last item is deleted; it hides the
     * action and the bottom bar.
     */
    fun errorOrNull() {
        setAction(null)
        consCart_bottom.visibility = View.GONE
    }

    fun isSelectAllAfterChange() {
        // An empty list has no item with selected 0, so it counts as all selected.
        mPresenter.isSelectAll = mPresenter.cartList.find { it.selected == 0 } == null
        ivCart_select_all.setImageResource(if (mPresenter.isSelectAll!!) R.drawable.icon_cart_select else R.drawable.icon_cart_un_select)
    }

    /**
     * price_info is optional; without it the bottom bar is hidden and the price text is left
     * unchanged.
     */
    private fun setPriceInfo() =
        mPageData.price_info.let {
            if (it == null)
                consCart_bottom.visibility = View.GONE
            else
                tvCart_price.text = it.total_price
        }

    /**
     * The request is signed over the timestamp and cart_id. A null body or a network failure both
     * call onFail, and any other body is passed to onSuccess.
     */
    private fun requestAfterSelectChanged(
        methodName:String,
        cartIds: String,
        onSuccess: (String) -> Unit,
        onFail: () -> Unit
    ) {
        val timestamp = timestampPair()
        val cartId = Pair("cart_id", cartIds)
        val sign = signPair(mapOf(timestamp, cartId))
        requestApi(methodName,arrayOf(timestamp, cartId, sign), response = {
            if (it == null) {
                onFail()
            } else {
                onSuccess(it)
            }
        }, onFail = { _, _ -> onFail() })
    }

    interface ICartPresenter {
        val cartList: ArrayList<ShoppingCartBean>
        var isSelectAll: Boolean?

        fun onGoodsSelectChanged(index: Int, data: ArrayList<ShoppingCartBean>)
        fun onGoodsNumChanged(isAdd: Boolean, index: Int, data: ArrayList<ShoppingCartBean>)
        fun onSelectAllOrNone()
        fun onSettlementOrDelete()
    }

    inner class UnEditPresenter(override val cartList: ArrayList<ShoppingCartBean>) :
        ICartPresenter {
        /**
         * Computed from cartList on first read and then cached; isSelectAllAfterChange and
         * onSelectAllOrNone overwrite it.
         */
        override var isSelectAll: Boolean? = null
            get() {
                if (field != null)
                    return field
                field = cartList.find { it.selected == 0 } == null
                return field
            }

        override fun onGoodsSelectChanged(
            index: Int,
            data: ArrayList<ShoppingCartBean>
        ) {
            // The toggle is applied before the request so that the full selected set can be sent;
            // onFail undoes it.
            data[index].selected = if (data[index].selected == 0) 1 else 0
            val selectedList = data.filter { it.selected == 1 }
            // The backend receives the whole selection as comma-joined ids, for example items 12
            // and 15 give "12,15", and no selection gives "".
            val cartIds = if (selectedList.isNotEmpty()) {
                val builder = StringBuilder()
                selectedList.forEach { builder.append(it.cart_id).append(",") }
                builder.substring(0, builder.length - 1)
            } else {
                ""
            }
            requestAfterSelectChanged(
                "selectCartGoods",
                cartIds, {
                    mAdapter.notifyItemChanged(index)
                    // The total is adjusted locally rather than reloaded, so the price text must
                    // be a plain decimal string that BigDecimal can parse.
                    val nowTotal = tvCart_price.text.toString()
                    // The row's full line value counts, for example price 2.50 with goods_num 3
                    // gives 7.50, so a total of 10.00 becomes 17.50 when the row is selected.
                    val change = BigDecimal(data[index].price).multiply(
                        BigDecimal(data[index].goods_num)
                    )
                    tvCart_price.text = if (data[index].selected == 1) {
                        BigDecimal(nowTotal).add(change).toString()
                    } else {
                        BigDecimal(nowTotal).subtract(change).toString()
                    }
                    isSelectAllAfterChange()
                }, {
                    data[index].selected = if (data[index].selected == 0) 1 else 0
                })
        }

        override fun onGoodsNumChanged(
            isAdd: Boolean,
            index: Int,
            data: ArrayList<ShoppingCartBean>
        ) {
            // Quantity never drops below 1; a reduce tap at 1 sends nothing.
            if (!isAdd && data[index].goods_num == 1) return
            val newNum = if (isAdd) data[index].goods_num + 1 else data[index].goods_num - 1
            val timestamp = timestampPair()
            val cartId = Pair("cart_id", data[index].cart_id.toString())
            val goodsNum = Pair("goods_num", newNum.toString())
            val sign = signPair(mapOf(timestamp, cartId, goodsNum))
            requestApi(
                "changeCartGoodsNum",
                arrayOf(timestamp, cartId,goodsNum, sign), response = {
                    if (it != null) {
                        // The count changes only after the backend accepts it; a null response
                        // leaves the row as it was.
                        data[index].goods_num = newNum
                        mAdapter.notifyItemChanged(index)
                        val nowTotal = tvCart_price.text.toString()
                        // Only selected rows are in the total, so it moves by one unit price:
                        // 17.50 with price 2.50 becomes 20.00 on add.
                        if (isAdd && data[index].selected == 1) {
                            tvCart_price.text = BigDecimal(nowTotal).add(BigDecimal(data[index].price)).toString()
                        } else if (!isAdd && data[index].selected == 1) {
                            tvCart_price.text = BigDecimal(nowTotal).subtract(BigDecimal(data[index].price))
                                .toString()
                        }
                    }
                })
        }

        override fun onSelectAllOrNone() {
            // When everything is selected, an empty id list clears the whole selection on the
            // backend.
            if (isSelectAll!!) {
                requestAfterSelectChanged(
                    "selectCartGoods", "", {
                        isSelectAll = false
                        mAdapter.data.forEach {
                            it.selected = 0
                        }
                        mAdapter.notifyDataSetChanged()
                        // With nothing selected the total is reset outright instead of being
                        // subtracted.
                        tvCart_price.text = "0.00"
                        ivCart_select_all.setImageResource(R.drawable.icon_cart_un_select)
                    }, {

                    })
            } else {
                // The new total is summed before the request, over every row's price times
                // goods_num, and is applied only once the backend accepts.
                val builder = StringBuilder()
                var price = BigDecimal("0.00")
                mAdapter.data.forEach {
                    builder.append(it.cart_id).append(",")
                    price = price.add(BigDecimal(it.price).multiply(BigDecimal(it.goods_num)))
                }
                // This branch runs only when isSelectAll is false, which requires cartList to hold
                // an unselected item, so the builder is not empty here.
                val cartIds = builder.substring(0, builder.length - 1)
                requestAfterSelectChanged("selectCartGoods",cartIds, {
                    isSelectAll = true
                    mAdapter.data.forEach {
                        it.selected = 1
                    }
                    mAdapter.notifyDataSetChanged()
                    tvCart_price.text = price.toString()
                    ivCart_select_all.setImageResource(R.drawable.icon_cart_select)
                }, {

                })
            }
        }

        override fun onSettlementOrDelete() {
            // Settlement needs at least one selected row; otherwise a toast asks for a selection.
            if (cartList.find { it.selected == 1 } != null) {
                openSettlementPage(
                    "",
                    "0",
                    ""
                )
            } else {
                AppToast.toast(resToString(R.string.please_select_one_entity_least))
            }
        }


    }

    inner class EditPresenter(override val cartList: ArrayList<ShoppingCartBean>) : ICartPresenter {

        override var isSelectAll: Boolean? = null
            get() {
                if (field != null)
                    return field
                field = cartList.find { it.selected == 0 } == null
                return field
            }


        override fun onGoodsSelectChanged(
            index: Int,
            data: ArrayList<ShoppingCartBean>
        ) {
            // Selection in edit mode changes only the local copy; no request is sent.
            data[index].selected = if (data[index].selected == 0) 1 else 0
            mAdapter.notifyItemChanged(index)
            isSelectAllAfterChange()
        }

        override fun onGoodsNumChanged(
            isAdd: Boolean,
            index: Int,
            data: ArrayList<ShoppingCartBean>
        ) {

        }

        override fun onSelectAllOrNone() {
            // The flipped value is applied to every row, then recomputed from the list, which for
            // an empty list gives true.
            isSelectAll = !isSelectAll!!
            cartList.forEach {
                it.selected = if (isSelectAll!!) 1 else 0
            }
            mAdapter.notifyDataSetChanged()
            isSelectAllAfterChange()

        }

        override fun onSettlementOrDelete() {
            val selectedList = cartList.filter { it.selected == 1 }
            val cartIds = if (selectedList.isNotEmpty()) {
                val builder = StringBuilder()
                selectedList.forEach { builder.append(it.cart_id).append(",") }
                builder.substring(0, builder.length - 1)
            } else {
                ""
            }
            // A blank id string means no row is selected, so nothing is sent.
            if (cartIds.isBlank()) {
                AppToast.toast(resToString(R.string.select_none_to_delete))
                return
            }
            requestAfterSelectChanged("deleteCartGoods",cartIds, {
                // The success body from deleteCartGoods is shown to the user as is.
                AppToast.toast(it)
                // Each id was taken from cartList above, so first finds a matching row for each
                // one.
                cartIds.split(",").forEach { cartId ->
                    logger.d("cartId:$cartId")
                    val rm = cartList.first { it.cart_id.toString() == cartId }
                    logger.d("removeChild:$rm")
                    val okRemove = cartList.remove(rm)
                    logger.d("removeOk:$okRemove")
                }
                logger.d("cartList.size:${cartList.size}")
                mAdapter.notifyDataSetChanged()
                // mPageData.cart_list is overwritten with the remaining rows so the
                // UnEditPresenter built on leaving edit mode starts from them.
                with(mPageData.cart_list!!) {
                    clear()
                    addAll(cartList)
                }
                // Deleting every row hides the Edit action and the bottom bar, as an empty load
                // does.
                if (cartList.isEmpty()) {
                    errorOrNull()
                }
            }, {

            })
        }

    }
}
