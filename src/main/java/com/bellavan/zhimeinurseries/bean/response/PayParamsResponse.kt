/*
 * Wraps exactly one PayInfo, held under the property name pay_info.
 */
package com.bellavan.zhimeinurseries.bean.response

data class PayParamsResponse(val pay_info:PayInfo) {
}
