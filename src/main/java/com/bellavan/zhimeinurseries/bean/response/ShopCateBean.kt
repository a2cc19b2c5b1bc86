/*
 * One shop category record, made Serializable for Java object serialization.
 */
package com.bellavan.zhimeinurseries.bean.response

import java.io.Serializable

data class ShopCateBean(
    val cate_id: Int,
    val entity_type: Int,
    val name: String,
    val pid: Int
) : Serializable
