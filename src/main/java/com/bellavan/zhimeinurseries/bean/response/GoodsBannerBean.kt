/*
 * Wraps a logo as a banner item for the XBanner library; its title and URL are always empty
 * strings.
 */
package com.bellavan.zhimeinurseries.bean.response

import com.stx.xhb.androidx.entity.BaseBannerInfo

/**
 *描述：商品滚动图集合类
 */
data class GoodsBannerBean(
    val logo : String
) :BaseBannerInfo {
    override fun getXBannerTitle(): String {
       return  ""
    }

    override fun getXBannerUrl(): Any {
        return ""
    }


}
