/*
 * Holds one page of AddressBean entries along with its paging numbers.
 */
package com.bellavan.zhimeinurseries.bean.response

data class AddressListResponse(
    val current_page: Int,
    val data: List<AddressBean>,
    val last_page: Int,
    val per_page: Int,
    val total: Int
)
