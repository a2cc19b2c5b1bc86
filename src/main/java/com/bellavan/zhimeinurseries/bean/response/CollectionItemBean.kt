package com.bellavan.zhimeinurseries.bean.response

/**
 * One collected goods or course; entity_id is the goods or course id.
 */
data class CollectionItemBean(
    val entity_id: Int = 0,
    val logo: String = "",
    val title: String = "",
    val desc: String = "",
    val price: String = "",
    val collect_num: Int = 0
)
