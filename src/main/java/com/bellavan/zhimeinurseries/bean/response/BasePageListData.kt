/*
 * A generic page of T items in an ArrayList, with its paging counts.
 */
package com.bellavan.zhimeinurseries.bean.response

data class BasePageListData<T>(
    val current_page: Int,
    val data: java.util.ArrayList<T>,
    val last_page: Int,
    val per_page: Int,
    val total: Int
)
