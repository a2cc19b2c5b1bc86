package com.bellavan.zhimeinurseries.utils.network

import com.bellavan.zhimeinurseries.bean.CourseSignUpBean
import com.bellavan.zhimeinurseries.bean.response.ActivityDetailResponse
import com.bellavan.zhimeinurseries.bean.response.AddressListResponse
import com.bellavan.zhimeinurseries.bean.response.BaseDataResponse
import com.bellavan.zhimeinurseries.bean.response.BasePageListData
import com.bellavan.zhimeinurseries.bean.response.BaseResponse
import com.bellavan.zhimeinurseries.bean.response.CourseDetailResponse
import com.bellavan.zhimeinurseries.bean.response.CreateOrderResponse
import com.bellavan.zhimeinurseries.bean.response.EvaResultResponse
import com.bellavan.zhimeinurseries.bean.response.EvaluationQuestionResponse
import com.bellavan.zhimeinurseries.bean.response.EvaluationSelectorResponse
import com.bellavan.zhimeinurseries.bean.response.GoodsCouponBean
import com.bellavan.zhimeinurseries.bean.response.GoodsDetailResponse
import com.bellavan.zhimeinurseries.bean.response.GoodsListResponse
import com.bellavan.zhimeinurseries.bean.response.HealthCareDetailResponse
import com.bellavan.zhimeinurseries.bean.response.HealthCareListResponse
import com.bellavan.zhimeinurseries.bean.response.HomeResponse
import com.bellavan.zhimeinurseries.bean.response.LoginResponse
import com.bellavan.zhimeinurseries.bean.response.MineCourseListResponse
import com.bellavan.zhimeinurseries.bean.response.MineCourseResponse
import com.bellavan.zhimeinurseries.bean.response.MineParentResponse
import com.bellavan.zhimeinurseries.bean.response.MyAttendanceBean
import com.bellavan.zhimeinurseries.bean.response.MyCollectionResponse
import com.bellavan.zhimeinurseries.bean.response.MyInfoResponse
import com.bellavan.zhimeinurseries.bean.response.ObjResponse
import com.bellavan.zhimeinurseries.bean.response.OrderDetailResponse
import com.bellavan.zhimeinurseries.bean.response.OrderListResponse
import com.bellavan.zhimeinurseries.bean.response.PayParamsResponse
import com.bellavan.zhimeinurseries.bean.response.SchoolListResponse
import com.bellavan.zhimeinurseries.bean.response.SettlementResponse
import com.bellavan.zhimeinurseries.bean.response.ShopPageResponse
import com.bellavan.zhimeinurseries.bean.response.ShoppingCartResponse
import com.bellavan.zhimeinurseries.bean.response.UpPageDataResponse
import com.bellavan.zhimeinurseries.bean.response.UpdateBean
import com.bellavan.zhimeinurseries.bean.response.WatchReportResponse
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 *Api 接口类
 */

interface Api {

    /**
     * 登录注册
     */
    @FormUrlEncoded
    @POST("/api/parent_login_register")
    fun login(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<LoginResponse>>

    /**
     * 获取上传页面数据
     */
    @FormUrlEncoded
    @POST("/api/parent_growth_info")
    fun getUpPageData(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<UpPageDataResponse>>

    /**
     * 获取首页数据
     */
    @FormUrlEncoded
    @POST("/api/parent_index_home_page")
    fun getHomePageData(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<HomeResponse>>

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("/api/parent_user_info")
    fun getMineParentData(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<MineParentResponse>>

    /**
     * 获取用户资料
     */
    @FormUrlEncoded
    @POST("/api/parent_user_info")
    fun getUserInfo(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<MyInfoResponse>>

    /**
     * 发送验证码请求
     */
    @FormUrlEncoded
    @POST("/api/parent_send_message")
    fun getVerifyCode(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 获取活动详情
     */
    @FormUrlEncoded
    @POST("/api/parent_activity_detail")
    fun getActivityDetail(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<ActivityDetailResponse>>

    /**
     * 参与活动
     */
    @FormUrlEncoded
    @POST("/api/parent_user_add_schedule")
    fun joinPlaneForCourse(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 获取我的考勤
     */
    @FormUrlEncoded
    @POST("/api/parent_user_attendance")
    fun getMyAttendance(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<List<MyAttendanceBean>>>

    /**
     * 获取健康知识页面列表
     */
    @FormUrlEncoded
    @POST("/api/parent_health_list")
    fun getHealthCareList(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<HealthCareListResponse>>

    /**
     * 获取健康知识详情
     */
    @FormUrlEncoded
    @POST("/api/parent_health_detail")
    fun getHealthCareDetail(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<HealthCareDetailResponse>>

    /**
     * 提交线上指导留言
     */
    @FormUrlEncoded
    @POST("/api/parent_online_message")
    fun submitInstruction(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 获取测评选项
     */
    @FormUrlEncoded
    @POST("/api/parent_exam_choice")
    fun getEvaluationSelector(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<EvaluationSelectorResponse>>

    /**
     * 开始问答
     */
    @FormUrlEncoded
    @POST("/api/parent_exam_start")
    fun startEvaluation(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 获取问答题目
     */
    @FormUrlEncoded
    @POST("/api/parent_exam_question")
    fun getEvaluationQuestionData(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<EvaluationQuestionResponse>>

    /**
     * 提交答案
     */
    @FormUrlEncoded
    @POST("/api/parent_exam_answer")
    fun answerQuestion(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 结束答题
     */
    @FormUrlEncoded
    @POST("/api/parent_exam_end")
    fun finishEvaluation(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 获取测评结果
     */
    @FormUrlEncoded
    @POST("/api/parent_exam_result")
    fun getEvaluationResult(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<EvaResultResponse>>

    /**
     * 获取(我的)测评报告
     */
    @FormUrlEncoded
    @POST("/api/parent_observe_list")
    fun getEvaluationReport(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<WatchReportResponse>>

    /**
     * 上传健康报告
     */
    @Multipart
    @POST("/api/parent_physical_report")
    fun uploadHealthReport(@Part("timestamp") timestamp: RequestBody,
                           @Part("sign") sign: RequestBody,
                           @Part("height") height: RequestBody,
                           @Part("weight") weight: RequestBody,
                           @Part file_name: MultipartBody.Part): Deferred<BaseResponse>

    /**
     * 编辑用户信息
     */
    @Multipart
    @POST("/api/parent_user_set_info")
    fun modifyUserInfo(@Part("timestamp") timestamp: RequestBody,
                       @Part("sign") sign: RequestBody,
                       @Part("nickname") nickname: RequestBody,
                       @Part("sex") sex: RequestBody,
                       @Part("birth") birth: RequestBody,
                       @Part("parent_name") parent_name: RequestBody,
                       @Part("parent_relation") parent_relation: RequestBody,
                       @Part("telephone") telephone: RequestBody,
                       @Part("address") address: RequestBody,
                       @Part head_img: MultipartBody.Part?): Call<ObjResponse<String>>

    /**
     * 获取我的课程
     */
    @FormUrlEncoded
    @POST("/api/personal_center/my_course")
    fun getMineCourseData(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<MineCourseResponse>>

    /**
     * 获取我的课程(包括分类)
     */
    @FormUrlEncoded
    @POST("/api/personal_center/my_course")
    fun getMineCourseList(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<MineCourseListResponse>>

    /**
     * 获取课程详情
     */
    @FormUrlEncoded
    @POST("/api/course/detail")
    fun getCourseDetail(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<CourseDetailResponse>>

    /**
     * 获取课程列表页
     */
    @FormUrlEncoded
    @POST("/api/course/list")
    fun getCourseList(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<MineCourseListResponse>>

    /**
     * 获取商铺首页
     */
    @FormUrlEncoded
    @POST("/api/home_shop")
    fun getShopPageData(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<ShopPageResponse>>

    /**
     * 获取商品列表
     */
    @FormUrlEncoded
    @POST("/api/shop_entity/list")
    fun getShopGoodsList(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<GoodsListResponse>>

    /**
     * 获取商品详情
     */
    @FormUrlEncoded
    @POST("/api/shop_goods/detail")
    fun getGoodsDetailData(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<GoodsDetailResponse>>

    /**
     * 收藏或取消收藏物品
     */
    @FormUrlEncoded
    @POST("/api/shop_goods/collect")
    fun collectGoods(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 获取购物车
     */
    @FormUrlEncoded
    @POST("/api/shop_cart/cart_list")
    fun getCartList(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<ShoppingCartResponse>>

    /**
     * 添加物品到购物车
     */
    @FormUrlEncoded
    @POST("/api/shop_cart/add_cart")
    fun addShoppingCart(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 更改购物车物品数量
     */
    @FormUrlEncoded
    @POST("/api/shop_cart/edit_cart")
    fun changeCartGoodsNum(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 选中取消选中某物品
     */
    @FormUrlEncoded
    @POST("/api/shop_cart/selected")
    fun selectCartGoods(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 删除物品
     */
    @FormUrlEncoded
    @POST("/api/shop_cart/del_cart")
    fun deleteCartGoods(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 获取地址列表
     */
    @FormUrlEncoded
    @POST("/api/shop_address/list")
    fun getAddressList(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<AddressListResponse>>

    /**
     * 新建地址
     */
    @FormUrlEncoded
    @POST("/api/shop_address/create")
    fun createAddress(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 修改地址
     */
    @FormUrlEncoded
    @POST("/api/shop_address/update")
    fun editAddress(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 设置默认地址
     */
    @FormUrlEncoded
    @POST("/api/shop_address/set_default")
    fun setDefaultAddress(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 删除地址
     */
    @FormUrlEncoded
    @POST("/api/shop_address/delete")
    fun deleteAddress(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 查看优惠券
     */
    @FormUrlEncoded
    @POST("/api/personal_center/my_coupon")
    fun getMyCoupon(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<BasePageListData<GoodsCouponBean>>>

    /**
     * 查看我的收藏
     */
    @FormUrlEncoded
    @POST("/api/personal_center/my_collection")
    fun getMyCollection(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<MyCollectionResponse>>

    /**
     * 获取订单清单数据
     */
    @FormUrlEncoded
    @POST("/api/shop_order/cart_order")
    fun settlementPageData(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<SettlementResponse>>

    /**
     * 领取优惠券
     */
    @FormUrlEncoded
    @POST("/api/parent_receive_coupon")
    fun receiveGoodsCoupon(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 学校列表
     */
    @FormUrlEncoded
    @POST("/api/school_list")
    fun getSchoolList(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<SchoolListResponse>>

    /**
     * 创建订单
     */
    @FormUrlEncoded
    @POST("/api/shop_order/add_order")
    fun createOrder(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<CreateOrderResponse>>

    /**
     * 获取支付参数
     */
    @FormUrlEncoded
    @POST("/api/pay")
    fun getPayParams(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<PayParamsResponse>>

    /**
     * 获取我的订单
     */
    @FormUrlEncoded
    @POST("/api/order/list")
    fun getMyOrder(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<OrderListResponse>>

    /**
     * 获取订单详情
     */
    @FormUrlEncoded
    @POST("/api/order/detail")
    fun getOrderDetail(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<OrderDetailResponse>>

    /**
     * 查看物流
     */
    @FormUrlEncoded
    @POST("/api/order/express")
    fun lookExpress(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<Any>>

    /**
     * 确认收货
     */
    @FormUrlEncoded
    @POST("/api/order/confirm")
    fun confirmReceiveGoods(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 删除订单
     */
    @FormUrlEncoded
    @POST("/api/order/del")
    fun deleteOrder(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("/api/order/cancel")
    fun cancelOrder(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 课程收藏
     */
    @FormUrlEncoded
    @POST("/api/course/collect")
    fun collectCourse(@FieldMap params: Map<String, String>): Deferred<BaseResponse>

    /**
     * 获取课程报名页数据
     */
    @FormUrlEncoded
    @POST("/api/course/regist_confirm")
    fun signUpCoursePageData(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<CourseSignUpBean>>

    /**
     * 课程报名
     */
    @FormUrlEncoded
    @POST("/api/course/regist")
    fun signUpCourse(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<CreateOrderResponse>>

    /**
     * 更新应用版本
     */
    @FormUrlEncoded
    @POST("/api/version_update")
    fun updateAppVersion(@FieldMap params: Map<String, String>): Deferred<BaseDataResponse<UpdateBean>>

}
