/*
 * Defines an event object made of a string key and an optional payload. The companion object holds
 * the string keys that can fill msg.
 */
package com.bellavan.zhimeinurseries.bean.event

/**
 * msg holds one of the keys below. data is a payload of any type and is null when left out. Being
 * a data class, two events are equal when both msg and data are equal.
 */
data class EventBean(val msg : String, val data: Any? = null) {

    /**
     * Each key equals its constant's name in lower case, and all fourteen are distinct, so a msg
     * value matches exactly one constant.
     */
    companion object {

        /**
         * 跳转商店tab
         */
        const val SWITCH_TAB_SHOP = "switch_tab_shop"

        /**
         * 下载进度
         */
        const val ACTION_DOWNLOAD_PROGRESS = "action_download_progress"

        /**
        * 开始定位
        */
        const val LOCATION_START = "location_start"

        /**
         * 选择学校
         */
        const val SELECT_SCHOOL = "select_school"

        /**
         * 定位完成
         */
        const val LOCATION_FINISH = "location_finish"

        /**
         * 提交导购
         */
        const val SUBMIT_INSTRUCTION = "submit_instruction"

        /**
         * 去支付
         */
        const val TO_PAY = "to_pay"

        /**
         * 微信支付成功
         */
        const val PAY_WX_SUCCESS = "pay_wx_success"

        /**
         * 微信支付失败
         */
        const val PAY_WX_FAIL = "pay_wx_fail"

        /**
         * 课程报名成功
         */
        const val SIGN_UP_COURSE_SUCCESS = "sign_up_course_success"

        /**
         * 更新个人信息
         */
        const val UPDATE_USER_INFO = "update_user_info"

        /**
         * 提交评价
         */
        const val EVALUATION_FINISH = "evaluation_finish"

        const val CALENDAR_ON_SELECTED = "calendar_on_selected"

        /**
         * 支付完成
         */
        const val PAY_FINISH = "pay_finish"
    }
}
