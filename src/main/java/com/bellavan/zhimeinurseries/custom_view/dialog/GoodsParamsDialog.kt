/*
 * Shows a read-only list of goods parameters with a confirm button that only closes the dialog.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsParamsBean
import com.bellavan.zhimeinurseries.custom_view.dialog.adapter.GoodsParamsAdapter
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickListener
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager

class GoodsParamsDialog(private val data:List<GoodsParamsBean>?): BaseFragmentDialog() {
    override val layoutRes: Int = R.layout.dialog_goods_params
    override val title: String = resToString(R.string.goods_params)

    override fun beginBusiness() {
        // This is the only control wired here, and it does nothing but dismiss.
        requireView().findViewById<TextView>(R.id.tvDialog_goods_params_sure).setOnClickListener(OnSingleClickListener({ dismiss() }))
        val adapter = GoodsParamsAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerDialog_goods_params).setLinearLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.recyclerDialog_goods_params).adapter = adapter
        // The list given to the constructor is passed to the adapter as a MutableList. A null list
        // is passed on as null.
        adapter.setNewInstance(data as MutableList<GoodsParamsBean>?)
    }

}
