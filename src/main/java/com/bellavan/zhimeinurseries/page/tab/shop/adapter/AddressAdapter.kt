/*
 * Binds each AddressBean to an item_address row, showing consignee, phone, full address and a
 * default marker; the base adapter calls convert for each row it shows.
 */
package com.bellavan.zhimeinurseries.page.tab.shop.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.AddressBean

/**
 * @Description: 收货地址
 */
class AddressAdapter : BaseQuickAdapter<AddressBean, BaseViewHolder>(R.layout.item_address) {
    override fun convert(holder: BaseViewHolder, item: AddressBean) {
        holder.setText(R.id.tvItem_address_name, item.consignee)
        holder.setText(R.id.tvItem_address_mobile, item.telephone)
        // The four address parts are joined with no separator, so "A", "B", "C", "D" shows as
        // "ABCD".
        holder.setText(
            R.id.tvItem_address_address,
            "${item.province}${item.city}${item.district}${item.address}"
        )
        // Only is_default == 1 shows the marker; 0 or any other value hides it.
        holder.setVisible(R.id.ivItem_add_default, item.is_default == 1)
    }
}
