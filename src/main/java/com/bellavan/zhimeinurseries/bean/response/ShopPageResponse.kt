/*
 * Shop page payload of banners and categories; either list may be null.
 */
package com.bellavan.zhimeinurseries.bean.response

data class ShopPageResponse(
    val banner_list: List<BannerBean>?,
    val cate_list: List<ShopCateBean>?
)
