package com.bellavan.zhimeinurseries.utils.network

/**
 *
 * @Description: 网络请求统一接口
 */
interface INetwork {
    /**
     * 通用业务请求
     * @param methodName String 请求的方法名
     * @param params Array<out Pair<String, String>> 请求的参数列表
     * @param showLoading Boolean 是否显示加载进度动画
     * @param response Function1<String, Unit>? 请求成功回调
     * @param onFail Function2<Int, String, Unit>? 请求失败回调
     */
    fun requestApi(
        methodName: String,
        params: Array<Pair<String, String>>,
        showLoading: Boolean = true,
        response: ((String) -> Unit)? = null,
        onFail: ((Int, String) -> Unit)? = null
    )

    /**
     * 多类型业务，Data数据为任意类型
     * @param T
     * @param methodName String
     * @param params Array<out Pair<String, String>>
     * @param showLoading Boolean
     * @param response Function1<T, Unit>?
     * @param onFail Function2<Int, String, Unit>?
     */
    fun <T> requestDataApi(
        methodName: String,
        params: Array<Pair<String, String>>,
        showLoading: Boolean = true,
        response: ((T) -> Unit)? = null,
        onFail: ((Int, String) -> Unit)? = null
    )

    /**
     * The string values, not the constant names, are what callers pass as methodName to requestApi
     * or requestDataApi. Changing a value changes which method is requested, while renaming a
     * constant does not.
     */
    companion object {
        const val GET_MY_COUPON = "getMyCoupon"//优惠券

        const val GET_MY_ATTENDANCE = "getMyAttendance"//考勤统计

        const val SUBMIT_INSTRUCTION = "submitInstruction"    //提交作息

        // The value is "joinPlaneForCourse" exactly as written, and it must stay that way to keep
        // matching callers.
        const val JOIN_PLANE_FOR_COURSE = "joinPlaneForCourse" //报名测评

        const val GET_MY_ORDER = "getMyOrder"   //我的订单

        const val ADD_SHOPPING_CART = "addShoppingCart"    // 加入购物车

        const val UPDATE_APP_VERSION = "updateAppVersion" //app更新

        const val GET_MY_COLLECTION = "getMyCollection"   //我的收藏

        const val GET_SHOP_GOODS_LIST = "getShopGoodsList" //全部商品

        const val RECEIVE_GOODS_COUPON = "receiveGoodsCoupon" //领取优惠券

        const val COLLECT_GOODS = "collectGoods" //商品收藏

        const val GET_CART_LIST = "getCartList" //购物车商品列表

        const val DELETE_CART_GOODS = "deleteCartGoods" //删除购物车商品

        const val SELECT_CART_GOODS = "selectCartGoods" //选择商品

        const val CHANGE_CART_GOODS_NUM = "changeCartGoodsNum" //修改购物车商品数量

        const val GET_SHOP_PAGE_DATA = "getShopPageData" //商城页面数据

        const val GET_ACTIVITY_DETAIL = "getActivityDetail" //获取活动详情

        const val SIGN_UP_COURSE = "signUpCourse"   //报名课程

        // Unlike most entries, this value has no "get" prefix, so it cannot be derived from the
        // constant name.
        const val SIGN_UP_COURSE_PAGE_DATA = "signUpCoursePageData" //课程信息查询

        const val GET_MINE_COURSE_DATA = "getMineCourseData"    //我的课程页面数据

        const val GET_MINE_COURSE_LIST = "getMineCourseList"    //我的课程列表

        const val GET_HEALTH_CARE_DETAIL = "getHealthCareDetail" //健康关爱详情

        const val GET_HEALTH_CARE_LIST = "getHealthCareList"    // 健康关爱列表

        const val GET_COURSE_LIST = "getCourseList"    //课程列表

        const val COLLECT_COURSE = "collectCourse"    //添加课程收藏

        const val GET_EVALUATION_QUESTION_DATA = "getEvaluationQuestionData"    // 获取测评问题

        const val ANSWER_QUESTION = "answerQuestion"    // 答案提交

        const val GET_EVALUATION_SELECTOR = "getEvaluationSelector"    // 根据父级选项索引获取下级选项列表

        const val GET_COURSE_DETAIL = "getCourseDetail"    // 学习内容详情

        const val GET_EVALUATION_RESULT = "getEvaluationResult" // 测评结果

        const val START_EVALUATION = "startEvaluation"  // 开启测评

        const val GET_EVALUATION_REPORT = "getEvaluationReport" // 测评报告

        const val FINISH_EVALUATION = "finishEvaluation" //(当前生命计划)完成测评

        const val GET_USER_INFO = "getUserInfo" // 获取用户信息

        const val GET_GOODS_DETAIL_DATA = "getGoodsDetailData" // 获取商品详情页面数据

        const val GET_MINE_PARENT_DATA = "getMineParentData" // 获取我的家长端页面数据

        const val CANCEL_ORDER = "cancelOrder" // 取消订单

        const val DELETE_ORDER = "deleteOrder" // 删除订单

        const val CONFIRM_RECEIVE_GOODS = "confirmReceiveGoods" // 确认收货

        const val SET_DEFAULT_ADDRESS = "setDefaultAddress" // 设置默认地址

        const val DELETE_ADDRESS = "deleteAddress" // 删除地址

        const val LOOK_EXPRESS = "lookExpress" // 查看物流

        const val GET_ADDRESS_LIST = "getAddressList" // 获取地址列表

        const val GET_ORDER_DETAIL = "getOrderDetail" // 获取订单详情

        const val GET_PAY_PARAMS = "getPayParams" // 获取支付参数

        // The value capitalises "Page" ("getHomePage"), while the constant name reads HOMEPAGE as
        // one word. Use the constant rather than retyping the string.
        const val GET_HOMEPAGE_DATA = "getHomePageData" // 获取首页界面数据

        const val GET_UP_PAGE_DATA = "getUpPageData" // 获取从机UP端页面数据

        // This value also has no "get" prefix.
        const val SETTLEMENT_PAGE_DATA = "settlementPageData" // 获取结算页面数据

        const val CREATE_ORDER = "createOrder" // 创建订单

        const val CREATE_ADDRESS = "createAddress" // 创建地址

        const val EDIT_ADDRESS = "editAddress" // 编辑地址

        const val LOGIN = "login" // 登录

        const val GET_SCHOOL_LIST = "getSchoolList"// 配置幼儿园

        const val GET_VERIFY_CODE = "getVerifyCode"// 获取验证码
    }

}
