/*
 * Maps SUCCESS to code 200 and FAIL to code 201.
 */
package com.bellavan.zhimeinurseries.bean.response

/**
 * desc is only a constructor parameter, so only code can be read later.
 */
enum class Code(val code : Int, desc : String) {

    SUCCESS(200, "成功"),

    FAIL(201, "失败")
}
