package com.bellavan.zhimeinurseries.bean.response

/**
 * 我的收藏文章
 */
data class MyCollectionResponse(
    val current_page: Int,
    val data: ArrayList<CollectionItemBean>,
    val last_page: Int,
    val per_page: Int,
    val total: Int
)
