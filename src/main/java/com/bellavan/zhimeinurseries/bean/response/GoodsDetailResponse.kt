package com.bellavan.zhimeinurseries.bean.response

/**
 * The goods detail page. goods_detail is html; is_collect (0/1) flips locally on collect.
 */
data class GoodsDetailResponse(
    val goods_logo: String = "",
    val goods_name: String = "",
    val goods_desc: String = "",
    val price: String = "",
    val sales: Int = 0,
    val goods_detail: String = "",
    var is_collect: Int = 0,
    val goods_big_banner: List<String>? = null,
    val goods_param: List<GoodsParamsBean>? = null,
    val coupon_list: List<GoodsCouponBean>? = null,
    val spec_list: MutableList<GoodsSpecBean>? = null,
    val sku_list: List<GoodsSkuBean>? = null
)
