/*
 * Kotlin extension helpers shared across pages: resource and JSON conversions, navigation to the
 * app's activities, image picking, login checks, RecyclerView setup and event posting. Most
 * navigation helpers take a nullable Activity and do nothing when it is null. The page-specific
 * ones funnel through openActivity and createIntent, which turn key-value pairs into typed Intent
 * extras. Resources and layout managers are built from the MyApp.instance application context
 * rather than from the caller. Login state is read from UserManager, so checkLogin and
 * setEmptyView reflect whatever it reports at call time.
 */
package com.bellavan.zhimeinurseries.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.os.Parcelable

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.MyApp
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.WebConfigBean
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.page.WebActivity
import com.bellavan.zhimeinurseries.page.tab.mine.CourseListActivity
import com.bellavan.zhimeinurseries.page.tab.mine.MineCourseDetailActivity
import com.bellavan.zhimeinurseries.page.tab.mine.MyCollectionActivity
import com.bellavan.zhimeinurseries.page.tab.mine.PlayVideoActivity
import com.bellavan.zhimeinurseries.page.tab.shop.CourseDetailActivity
import com.bellavan.zhimeinurseries.page.tab.shop.GoodsDetailActivity
import com.bellavan.zhimeinurseries.page.tab.shop.PayResultActivity
import com.bellavan.zhimeinurseries.page.tab.shop.SettlementActivity
import com.bellavan.zhimeinurseries.page.tab.shop.ShoppingCartActivity
import com.bellavan.zhimeinurseries.page.tab.shop.SignUpCourseActivity
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

import org.greenrobot.eventbus.EventBus

/************************************* 一些转换页面方法 ******************************/

fun Int.resToString(vararg txt: String): String {
    // With no arguments the plain lookup is used; otherwise the strings fill the resource's format
    // placeholders, e.g. a "%1$s items" resource with "3" gives "3 items".
    return if (txt.isEmpty()) {
        MyApp.instance.resources.getString(this)
    } else {
        MyApp.instance.resources.getString(this, *txt)
    }
}

fun Int.toColor(): Int {
    return MyApp.instance.resources.getColor(this)
}

fun Any?.toJSON(): String {
    // A null receiver yields this fixed message instead of JSON, so the result is never null.
    if (this == null)
        return "toJSON obj is null"
    return JSON.toJSONString(this)
}

fun String.encryptByPublic(): String {
    return RSAUtils.getInstance().encryptByPublic(MyApp.instance, this)
}

fun Map<String,String>.encryptFromMap(): String {
    return RSAUtils.getInstance().encryptFromMap(this)
}

/**
 * 携带数据进行页面切换（startActivityForResult）
 * [requestCode] 请求码
 * [toActivityCls] 跳转的页面 class
 * [extras] 携带的附带数据（注意，只能携带简单类型参数 [Parcelable] 的子类  或 [Serializable] 的子类），否则会崩溃）
 */
fun Activity?.openActivityForResult(requestCode: Int, toActivityCls: Class<out Activity>, vararg extras: Pair<String, Any?>) =
    this?.startActivityForResult(createIntent(toActivityCls, *extras), requestCode) ?: Unit

/**
 * 携带数据进行页面切换（startActivity）eg: openActivity(MainActivity.class, "data1" to "123", "data2" to "456")
 * [toActivityCls] 跳转的页面 class
 * [extras] 携带的附带数据（注意，只能携带简单类型参数 [Parcelable] 的子类，否则会崩溃）
 */
fun Activity?.openActivity(toActivityCls: Class<out Activity>, vararg extras: Pair<String, Any?>) =
    this?.startActivity(createIntent(toActivityCls, *extras)) ?: Unit

/**
 * Builds the Intent directly instead of through createIntent, because a list of Parcelables needs
 * putParcelableArrayListExtra; a null receiver makes the whole expression Unit.
 */
fun Activity?.openActivityWithParcelableList(
    toActivityCls: Class<out Activity>, parcelableList: Pair<String, ArrayList<out Parcelable>>
) = this?.startActivity(
    Intent(
        this,
        toActivityCls
    ).putParcelableArrayListExtra(parcelableList.first, parcelableList.second)
) ?: Unit

/**
 * Shared by openActivity and openActivityForResult, with the calling activity as the Intent's
 * context.
 */
fun Activity.createIntent(
    toActivityCls: Class<out Activity>,
    vararg extras: Pair<String, Any?>
): Intent {
    val intent = Intent(this, toActivityCls)
    if (extras.isNotEmpty()) {
        extras.forEach {
            // Branch order matters: Int, Float and Double are matched first so they become
            // primitive extras, and Parcelable is checked before Serializable so a type
            // implementing both is stored as Parcelable. Strings land in the Serializable branch,
            // and a null value falls to the last branch and is stored as a null String extra.
            when (val value = it.second) {
                is Int -> intent.putExtra(it.first, value)
                is Float -> intent.putExtra(it.first, value)
                is Double -> intent.putExtra(it.first, value)
                is Parcelable -> intent.putExtra(it.first, value)
                is Serializable -> intent.putExtra(it.first, value)
                else -> intent.putExtra(it.first, value as String?)
            }
        }
    }
    return intent
}

/**
 * 简单的页面切换
 * @param toClz 目标页面的 class
 */
fun Activity?.justOpenPage(toClz: Class<out Activity>) {
    if (this == null) {
        return
    }
    this.startActivity(Intent(this, toClz))
}

/**
 * open WebView
 */
fun Activity?.openH5WithUrl(url: String, title: String) {
    if (this == null) {
        return
    }
    // Only the url slot of WebConfigBean is filled here, while openH5WithContent fills only the
    // content slot, so WebActivity receives exactly one of the two.
    this.startActivity(
        Intent(this, WebActivity::class.java).putExtra(
            C.Key.KEY_WEB_CONFIG,
            WebConfigBean(title, url, null)
        )
    )
}

fun Activity?.openH5WithContent(content: String, title: String) {
    if (this == null) {
        return
    }
    this.startActivity(
        Intent(this, WebActivity::class.java).putExtra(
            C.Key.KEY_WEB_CONFIG,
            WebConfigBean(title, null, content)
        )
    )
}

/**
 * 查看商品详情
 */
fun Activity?.openGoodsDetail(goodsId: String) {
    if (this == null) {
        return
    }
    this.startActivity(
        Intent(this, GoodsDetailActivity::class.java).putExtra(
            C.Key.KEY_GOODS_ID, goodsId
        )
    )
}

/**
 * 打开购物车
 */
fun Activity?.openCartPage() {
    // Relies on openActivity's own null check, so a null receiver does nothing.
    this.openActivity(ShoppingCartActivity::class.java)
}

/**
 * 打开购物车结算页
 * [goodsId] [cartType] [couponId]
 */
fun Activity?.openSettlementPage(goodsId: String, cartType: String, couponId: String) {
    // All three ids go out as String extras, so the settlement page must read them with the same
    // keys as Strings.
    this.openActivity(
        SettlementActivity::class.java,
        C.Key.KEY_GOODS_ID to goodsId,
        C.Key.KEY_CART_TYPE to cartType,
        C.Key.KEY_COUPON_ID to couponId,
    )
}

/**
 * 课程详情（[isMine] 为 true 时打开我的课程详情）
 */
fun Activity?.openCourseDetailPage(isMine: Boolean, courseId: Int) {
    // Both pages get the same KEY_COURSE_ID, and the Int id is sent as a String, e.g. courseId 42
    // arrives as "42", so either page must read a String extra.
    this.openActivity(
        if (isMine) MineCourseDetailActivity::class.java else
        CourseDetailActivity::class.java
        , C.Key.KEY_COURSE_ID to courseId.toString())
}

/**
 * 播放视频
 */
fun Activity?.playVideo(videoUrl: String) {
    this.openActivity(PlayVideoActivity::class.java, C.Key.KEY_PLAY_VIDEO to videoUrl)
}

/**
 * open collection page
 */
fun Activity?.openCollectionPage(collectionType: String = "1") {
    this.openActivity(MyCollectionActivity::class.java, C.Key.KEY_COLLECTION_TYPE to collectionType)
}

/**
 * open course list
 */
fun Activity?.openCourseListPage(pageType: Int, courseType: String) {
    // pageType stays an Int extra while courseType is a String, because createIntent picks the
    // putExtra overload from each value's runtime type.
    this.openActivity(CourseListActivity::class.java, C.Key.KEY_COURSE_PAGE_TYPE to pageType, C.Key.KEY_COURSE_TYPE to courseType)
}

/**
 * 报名课程
 */
fun Activity?.openSignUpCoursePage(courseId: Int) {
    this.openActivity(SignUpCourseActivity::class.java, C.Key.KEY_COURSE_ID to courseId.toString())
}

/**
 * 支付结果
 */
fun Activity?.openPayResultPage() {
    this.openActivity(PayResultActivity::class.java)
}

/**
 * 打开选择图片页面
 */
fun Activity?.openSelectPicPage(maxSize: Int = 1) {
    // The picked images come back through the activity's onActivityResult with request code
    // C.Code.REQUEST_SELECT_PHOTO; maxSize caps how many can be chosen, one by default.
    if (this == null) {
        return
    }
    //支持use camera change photo(use camera change pic when take photo finish)
    Matisse.from(this)
        .choose(MimeType.ofImage(), false)
        .countable(true)
        .capture(true)
        .captureStrategy(CaptureStrategy(true, "com.bellavan.zhimeinurseries.fileprovider", "head_img"))
        .maxSelectable(maxSize)
        .addFilter(
            GifSizeFilter(
                320,
                320,
                5 * Filter.K * Filter.K
            )
        )//s设置图片大小 宽x高x大小
        .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.gridExpectedSize))
        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        .thumbnailScale(0.85f)
        .imageEngine(GlideEngine())
        .showSingleMediaType(true)
        .originalEnable(true)
        .maxOriginalSize(10)
        .autoHideToolbarOnSingleTap(true)
        .forResult(C.Code.REQUEST_SELECT_PHOTO)
}

/************************************* 一些通用方法 ******************************/

/**
 * post delayed action
 */
fun Activity.postDelayed(run: Runnable, delayed: Long) {
    // A new Handler on the main looper is created per call, so run executes on the UI thread after
    // delayed milliseconds. Since no handler reference is kept, the action cannot be cancelled
    // through this helper.
    Handler(Looper.getMainLooper()).postDelayed(run, delayed)
}

/**
 * 检查是否登录
 * return
 *      true:已登录
 *      false:未登录
 */
fun Activity?.checkLogin(): Boolean {
    if (this == null) {
        return false
    }
    // When not logged in, this shows a toast and also finishes the calling activity, so a caller
    // that gets false should stop its own setup.
    return if (!UserManager.isLogin()) {
        AppToast.toast(R.string.you_are_not_login.resToString())
        this.finish()
        false
    } else {
        true
    }
}


/*********************** RecyclerView relative *******************************/

/**
 * 设置 LinearLayoutManager
 * [isVertical] true:Vertical; false:Horizontal
 */
fun RecyclerView.setLinearLayoutManager(isVertical: Boolean = true) {
    // Both orientations use the application context and a non-reversed layout.
    this.layoutManager = if (isVertical)
        LinearLayoutManager(MyApp.instance)
    else
        LinearLayoutManager(MyApp.instance, LinearLayoutManager.HORIZONTAL, false)
}

fun RecyclerView.setGridLayoutManager(columnNum: Int, lookUp: ((position: Int) -> Int)? = null) {
    this.layoutManager = with(GridLayoutManager(MyApp.instance, columnNum)) {
        this.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Without lookUp every item takes one span; e.g. with columnNum 2, a lookUp
                // returning 2 for position 0 makes that item a full-width header.
                return lookUp?.invoke(position) ?: 1
            }
        }
        this
    }
}

fun BaseQuickAdapter<*, BaseViewHolder>.setEmptyView(isMargin: Boolean = false) {
    // Logged-out users see a not-logged-in view instead of the empty view, and isMargin picks the
    // variant with margins in either case.
    if (!UserManager.isLogin()) {
        this.setEmptyView(
            if (isMargin) R.layout.layout_no_login_margin else R.layout.layout_no_login
        )
    } else {
        this.setEmptyView(
            if (isMargin) R.layout.layout_empty_margin else R.layout.layout_empty
        )
    }
}


/**
 * send event
 */
fun EventBean.sendEvent(isSticky: Boolean = false) {
    // A sticky post is also kept by EventBus as the latest event of its type, so subscribers that
    // register later still receive it.
    if (isSticky) {
        EventBus.getDefault().postSticky(this)
    } else {
        EventBus.getDefault().post(this)
    }
}

/**
 * 获取距离（除以 1000000，保留一位小数）
 */
fun BigDecimal.parseDistance() =
    this.divide(BigDecimal(1000000)).setScale(1, RoundingMode.HALF_DOWN).toString()
