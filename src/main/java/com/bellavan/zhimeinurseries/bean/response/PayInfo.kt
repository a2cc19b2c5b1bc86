/*
 * Immutable payment parameters: app and partner ids, nonce, package value, prepay id, signature,
 * integer status, timestamp text and order info.
 */
package com.bellavan.zhimeinurseries.bean.response

data class PayInfo (val appid:String,
           val noncestr:String,
           val packageValue:String,
           val partnerid:String,
           val prepayid:String,
           val sign:String,
           val status:Int,
           val timestamp:String,
           val order_info:String
                )
