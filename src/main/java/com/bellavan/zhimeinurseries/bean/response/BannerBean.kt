/*
 * Feeds banner entries to the XBanner library through BaseBannerInfo.
 */
package com.bellavan.zhimeinurseries.bean.response

import com.stx.xhb.androidx.entity.BaseBannerInfo

data class BannerBean(
    val logo: String,
    val link_type: Int,
    val goods_id: Long
): BaseBannerInfo {

    /**
     * Both overrides return empty strings, whatever logo holds.
     */
    override fun getXBannerUrl(): Any = ""

    override fun getXBannerTitle(): String = ""
}
