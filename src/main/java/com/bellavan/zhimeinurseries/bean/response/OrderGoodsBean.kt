/*
 * Describes one goods line of an order: the item, its chosen SKU, the quantity, and the unit price
 * as a string.
 */
package com.bellavan.zhimeinurseries.bean.response

data class OrderGoodsBean(
    val goods_id: Int,
    val goods_logo: String,
    val goods_name: String,
    val goods_num: Int,
    val goods_price: String,
    val goods_unit: String,
    val sku_id: String,
    val sku_info: String
)
