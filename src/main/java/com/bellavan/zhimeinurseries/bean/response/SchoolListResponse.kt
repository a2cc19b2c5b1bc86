/*
 * Holds the SchoolListBean entries as a read-only Kotlin List.
 */
package com.bellavan.zhimeinurseries.bean.response

data class SchoolListResponse(val list:  List<SchoolListBean>
    ) {
}
