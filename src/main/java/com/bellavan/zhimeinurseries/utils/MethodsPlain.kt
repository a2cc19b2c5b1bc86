/*
 * Each function calls the extension of the same name with its first argument as receiver and the
 * rest passed unchanged, returning that extension's result.
 */
package com.bellavan.zhimeinurseries.utils

import android.app.Activity

import com.bellavan.zhimeinurseries.bean.event.EventBean

/**
 * The helpers of Methods.kt in the plain-call form that many pages use: the receiver comes first, as an argument.
 */
fun resToString(id: Int, vararg txt: String) = id.resToString(*txt)

fun toColor(id: Int) = id.toColor()

fun toJSON(any: Any?) = any.toJSON()

fun sendEvent(event: EventBean, isSticky: Boolean = false) = event.sendEvent(isSticky)

/**
 * The nullable activity goes on as a nullable receiver, so what happens for null is decided by the
 * extension.
 */
fun checkLogin(activity: Activity?) = activity.checkLogin()

fun openH5WithUrl(activity: Activity?, url: String, title: String) = activity.openH5WithUrl(url, title)

/**
 * The spread operator hands the extras on one by one rather than as a single array argument.
 */
fun openActivity(activity: Activity?, toActivityCls: Class<out Activity>, vararg extras: Pair<String, Any?>) =
    activity.openActivity(toActivityCls, *extras)

fun openActivityForResult(activity: Activity?, requestCode: Int, toActivityCls: Class<out Activity>, vararg extras: Pair<String, Any?>) =
    activity.openActivityForResult(requestCode, toActivityCls, *extras)

fun openCourseDetailPage(activity: Activity?, isMine: Boolean, courseId: Int) = activity.openCourseDetailPage(isMine, courseId)

fun openCourseListPage(activity: Activity?, pageType: Int, courseType: String) = activity.openCourseListPage(pageType, courseType)

fun playVideo(activity: Activity?, videoUrl: String) = activity.playVideo(videoUrl)
