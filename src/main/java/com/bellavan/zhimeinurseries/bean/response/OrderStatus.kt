/*
 * Maps integer order status codes to enum constants, each given a Chinese label.
 */
package com.bellavan.zhimeinurseries.bean.response

/**
 * desc has no val, so the label is only a constructor argument and cannot be read back from a
 * constant; only status is a property.
 */
enum class  OrderStatus(val  status: Int, desc: String) {
    /**
     * -1 lies outside the 0 to 4 range used by the other constants.
     */
    ALL(-1, "全部"),
    CANCEL(0, "取消"),
    WAIT_PAY(1, "待付款"),
    WAIT_SEND(2, "待发货"),
    WAIT_RECEIVE(3, "待收货"),
    FINISH(4, "已完成"),
}
