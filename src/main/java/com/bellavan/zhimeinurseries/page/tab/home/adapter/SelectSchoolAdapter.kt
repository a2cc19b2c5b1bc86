/*
 * Lists schools to choose from. Each row shows the name, the address, a distance formatted by
 * parseDistance with a kilometre suffix, and a bracketed line joining business hours and landline
 * number.
 */
package com.bellavan.zhimeinurseries.page.tab.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.SchoolListBean
import com.bellavan.zhimeinurseries.utils.parseDistance
import java.math.BigDecimal

class SelectSchoolAdapter : BaseQuickAdapter<SchoolListBean, BaseViewHolder>(R.layout.item_select_school) {
    override fun convert(holder: BaseViewHolder, item: SchoolListBean) = holder.run {

        setText(R.id.tvItem_selectSchool_school, item.school_name)
        // distance is wrapped in a BigDecimal before parseDistance. The kilometre unit is added
        // after formatting, so the shown value reads as kilometres.
        setText(R.id.tvItem_selectSchool_distance, BigDecimal(item.distance).parseDistance() + "千米")
        setText(R.id.tvItem_selectSchool_address, item.address)
        setText(R.id.tvItem_selectSchool_desc, "(营业时间：" + item.business_time + " 座机号码：" + item.telephone + ")")
        Unit
    }
}
