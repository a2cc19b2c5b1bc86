/*
 * Binds an order card. It sets the order number, a unit label picked by entity_type, the total
 * amount and action buttons picked by order_status. It then builds a nested list of the order's
 * goods with OrderGoodsAdapter.
 */
package com.bellavan.zhimeinurseries.page.tab.mine.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.OrderBean
import com.bellavan.zhimeinurseries.page.base.BaseLoadMoreAdapter
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager

class MyOrderAdapter : BaseLoadMoreAdapter<OrderBean>(R.layout.item_order) {

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        holder.setText(R.id.tvItem_order_code, resToString(R.string.order_code_, item.order_no))
        // Only entity_type 0 and 1 set the unit label; any other value leaves the text the row
        // already had.
        when (item.entity_type) {
            0 -> holder.setText(R.id.tvItem_order_unit, R.string.total_)
            1 -> holder.setText(R.id.tvItem_order_unit, R.string.sign_fees_)
        }
        holder.setText(R.id.tvItem_order_amount, resToString(R.string.price_, item.total_amount))
        // The left action shows only for status 1, when the right one reads payment. Status 2 maps
        // to detail and 3 to receiving goods; every other status maps to delete.
        holder.setVisible(R.id.tvItem_order_action_left, item.order_status == 1)
        when (item.order_status) {
            1 -> holder.setText(R.id.tvItem_order_action_right, R.string.payment)
            2 -> holder.setText(R.id.tvItem_order_action_right, R.string.look_detail)
            3 -> holder.setText(R.id.tvItem_order_action_right, R.string.sure_receive_goods)
            else -> holder.setText(R.id.tvItem_order_action_right, R.string.delete_order)
        }

        // Each bind creates a fresh inner adapter and layout manager on the recycled RecyclerView,
        // then gives it this order's goods.
        val goodsAdapter = OrderGoodsAdapter()
        val recycler = holder.getView<RecyclerView>(R.id.recyclerItem_order_goods)
        recycler.setLinearLayoutManager()
        recycler.adapter = goodsAdapter
        goodsAdapter.setList(item.order_info_list)
    }
}
