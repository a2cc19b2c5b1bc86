/*
 * Shows each GoodsParamsBean as one row of the goods parameter list, with param_name in the key
 * view and param_value in the value view. The adapter holds no state of its own.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.GoodsParamsBean

class GoodsParamsAdapter : BaseQuickAdapter<GoodsParamsBean, BaseViewHolder>(R.layout.item_goods_params) {

    override fun convert(holder: BaseViewHolder, item: GoodsParamsBean) {
        holder.setText(R.id.tvItem_goods_params_key, item.param_name)
            .setText(R.id.tvItem_goods_params_value, item.param_value)

    }
}
