/*
 * Lets the user pick a spec combination and a quantity for one product, then choose cart or buy.
 * The spec choice lives in the isSelect flags of data.spec_list. Each change runs
 * setSkuStoreAndPrice, which finds the matching sku through getSelectSku, shows its stock and
 * price, clamps mNum and enables the plus and minus buttons through setNumUIStatus. That result
 * and every count change go to onSkuSelected, while the two action buttons call onAction and close
 * the dialog.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsDetailResponse
import com.bellavan.zhimeinurseries.bean.response.GoodsSkuBean
import com.bellavan.zhimeinurseries.custom_view.AutoTagLayout
import com.bellavan.zhimeinurseries.custom_view.dialog.adapter.SelectSkuAdapter
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickViewListener
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager

class GoodsSelectSkuDialog(private val data: GoodsDetailResponse, private val num: Int, private val listener: OnSkuActionListener): BaseFragmentDialog() , AutoTagLayout.OnItemClickListener{

    /**
     * Set only by getSelectSku, so it must run before storeCount or price is read.
     */
    private lateinit var mSelectSku:GoodsSkuBean

    override val layoutRes: Int = R.layout.dialog_goods_detail_select

    override val title: String = ""

    override val cancelAble: Boolean = true

    /**
     * Receives this dialog, whose onItemClick below updates the spec selection.
     */
    private val mAdapter by lazy { SelectSkuAdapter(this) }

    /**
     * Starts from num and is clamped to the selected sku's storeCount.
     */
    private var mNum:Int = 1

    override fun beginBusiness() {
        // The caller's count is copied first so setSkuStoreAndPrice can clamp it to the initial
        // sku's stock.
        mNum = num
        GlideUtils.simpleLoadImage(data.goods_logo, requireView().findViewById<ImageView>(R.id.ivDialog_goods_detail_select_logo))
        requireView().findViewById<TextView>(R.id.tvDialog_goods_detail_select_title).text = data.goods_name
        setSkuList()
        setSkuStoreAndPrice()
        requireView().findViewById<TextView>(R.id.tvDialog_goods_detail_add).setOnClickListener(numClickListener)
        requireView().findViewById<TextView>(R.id.tvDialog_goods_detail_reduce).setOnClickListener(numClickListener)
        requireView().findViewById<TextView>(R.id.tvDialog_goods_detail_cart).setOnClickListener(actionClickListener)
        requireView().findViewById<TextView>(R.id.tvDialog_goods_detail_buy).setOnClickListener(actionClickListener)
    }

    /**
     * Add and reduce share one listener that dispatches on view id.
     */
    private val numClickListener = OnSingleClickViewListener({ v->
        when(v?.id){
            R.id.tvDialog_goods_detail_add -> addNum()
            R.id.tvDialog_goods_detail_reduce -> reduceNum()
        }
    }, 100)

    /**
     * The sku and count were already delivered through onSkuSelected, so onAction carries only the
     * cart (false) or buy (true) choice.
     */
    private val actionClickListener = OnSingleClickViewListener({ v->
        when(v?.id){
            R.id.tvDialog_goods_detail_cart -> {
                listener.onAction(false)
                dismiss()
            }
            R.id.tvDialog_goods_detail_buy -> {
                listener.onAction(true)
                dismiss()
            }
        }
    }, 500)


    // Builds the key "name:item;name:item" from the selected spec items and looks up the matching sku
    private fun getSelectSku(){
        val builder = StringBuilder()
        data.spec_list?.forEach { specBean ->
            val name = specBean.name
            specBean.item_list?.let {
                // Specs with an empty item list add nothing to the key.
                if(!it.isNullOrEmpty()){
                    builder.append(name)
                    builder.append(":")
                    builder.append(it.first{skuItem -> skuItem.isSelect}.item)
                    builder.append(";")
                }
            }
        }
        // Example: Color with Red selected and Size with L selected give "Color:Red;Size:L;";
        // dropping the last ";" gives "Color:Red;Size:L". A non-empty spec with no selected item,
        // or no matching sku, throws NoSuchElementException. A null sku_list throws here too. With no
        // specs the key is empty.
        mSelectSku = data.sku_list!!.first{ it.key_name == builder.toString().removeSuffix(";")}
    }


    private fun setSkuList(){
        requireView().findViewById<RecyclerView>(R.id.recyclerDialog_goods_detail_select).setLinearLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.recyclerDialog_goods_detail_select).adapter = mAdapter
        mAdapter.setNewInstance(data.spec_list)
    }

    private fun setSkuStoreAndPrice(){
        getSelectSku()
        val storeCount = mSelectSku.storeCount
        requireView().findViewById<TextView>(R.id.tvDialog_goods_detail_select_stock).text = resToString(R.string.stock_, storeCount.toString())
        requireView().findViewById<TextView>(R.id.tvDialog_goods_detail_select_price).text = resToString(R.string.price_, mSelectSku.price)
        // With stock 0 or 1 the count is set to the stock and both buttons are disabled.
        if(storeCount <= 1){
            mNum = storeCount
            setNumUIStatus(-1)
        }else{
            //当改变规格时限购数量可能变化
            if(mNum >= storeCount){
                mNum = storeCount
                setNumUIStatus(2)
            }else{
                setNumUIStatus(if (mNum <= 1) 0 else 1)
            }
        }
        setNumView()
        // Runs when the dialog opens as well as on every spec change, so the listener always has
        // the current sku.
        notifySkuChanged()
    }

    private fun setNumView(){
        requireView().findViewById<TextView>(R.id.tvDialog_goods_detail_num).text = mNum.toString()
    }

    private fun notifySkuChanged(){
        listener.onSkuSelected(mNum, mSelectSku)
    }

    /**
     * index picks the spec and itemIndex the item within it. Exactly one item of that spec ends up
     * selected before the sku is looked up again.
     */
    override fun onItemClick(index: Int, itemIndex: Int) {
        log.d("onItemClick : index = $index | itemIndex = $itemIndex")
        data.spec_list!![index].item_list!!.forEachIndexed { i, specItemBean ->
            specItemBean.isSelect = i == itemIndex
        }
        setSkuStoreAndPrice()
    }

    private fun addNum(){
        mNum++
        setNumView()
        // Reduce is enabled again once the count rises. With stock 3, going from 2 to 3 switches
        // to status 2 and disables add.
        setNumUIStatus(1)
        // The add button is disabled on reaching stock, so taps alone never push mNum past
        // storeCount.
        if(mNum == mSelectSku.storeCount){
            setNumUIStatus(2)
        }
        notifySkuChanged()
    }

    private fun reduceNum(){
        mNum--
        setNumView()
        setNumUIStatus(1)
        // Going from 2 to 1 disables reduce. Since reduce is enabled only in status 1 and 2, taps
        // cannot drop the count below 1.
        if(mNum == 1){
            setNumUIStatus(0)
        }
        notifySkuChanged()
    }

//    status：0-已获得最小值，1-数值在范围内，2-已到最大值，-1-只有1件库存
    private fun setNumUIStatus(status:Int){
        // Status 0 leaves only add enabled and status 2 leaves only reduce. Status -1, or any
        // other value, disables both.
        requireView().findViewById<TextView>(R.id.tvDialog_goods_detail_reduce).isEnabled = status == 1 || status == 2
        requireView().findViewById<TextView>(R.id.tvDialog_goods_detail_add).isEnabled = status == 1 || status == 0
    }

    /**
     * onSkuSelected fires when the dialog opens, on each spec change and on each count change.
     * onAction fires only from the two action buttons, just before dismiss.
     */
    interface OnSkuActionListener{
        fun onSkuSelected(num:Int, sku:GoodsSkuBean)
        fun onAction(isBuy:Boolean)
    }

}
