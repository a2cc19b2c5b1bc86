package com.bellavan.zhimeinurseries.bean.response

/**
 * @des 服务器返回数据基类，用于解析返回数据基本字段
 */
interface IResponse {

    /**
     * 服务器返回码
     */
    val status: Int

    /**
     * 服务器反馈信息
     */
    val msg: String
}
