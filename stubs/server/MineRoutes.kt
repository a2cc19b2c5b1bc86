/*
 * Part of the backend stand-in (see BackendServer.kt): the mine tab's profile (getMineParentData and getUserInfo,
 * modifyUserInfo), courses (getMineCourseData and getMineCourseList, getCourseList: the shop's courses by type, a
 * parent's being those signed up for), attendance (getMyAttendance), the app's version (updateAppVersion) with the
 * download of the new version's apk, and a parent's coupons, collections and orders kept by the shop's state
 * (getMyCoupon, getMyCollection, getMyOrder, getOrderDetail, cancelOrder, confirmReceiveGoods, deleteOrder, lookExpress).
 */
package server

import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** One attendance record of the child of the parent with [telephone]; type 1 normal, 2 and 3 late, 4 early. */
class Attendance(val telephone: String = "", val sign_time: String = "", val type: Int = 0)

/** The newest Android version of the app. */
class Release(var app_version: String = "", val app_version_content: String = "")

class MineState(seed: com.google.gson.JsonElement) {
    private val data = com.google.gson.Gson().fromJson(seed, Seed::class.java)
    val attendance: MutableList<Attendance> = data.attendance.toMutableList()
    val release: Release = data.release
    /** Uploaded pictures by the URL the profile names them with. */
    val uploads = mutableMapOf<String, Upload>()

    /** The release's apk: a zip archive holding its version. */
    val apk: ByteArray
        get() = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("assets/version.txt").apply { time = 315532800000 })
                it.write(release.app_version.toByteArray())
            }
        }.toByteArray()

    private class Seed(val attendance: List<Attendance>, val release: Release)
}

object MineRoutes {
    const val APK_PATH = "/download/zhimei-nurseries.apk"

    private val dateFormat = Regex("\\d{4}-\\d{2}-\\d{2}")

    private fun profile(parent: Parent) = mapOf(
        "address" to parent.address, "birth" to parent.birth, "head_img" to parent.head_img, "nickname" to parent.nickname,
        "parent_name" to parent.parent_name, "parent_relation" to parent.parent_relation, "school_id" to parent.school_id,
        "sex" to parent.sex, "telephone" to parent.contact.ifEmpty { parent.telephone }
    )

    /** One page (page, list_row) of [items] in the shape of MineCourseResponse. */
    private fun page(call: Call, items: List<Any>): Map<String, Any> {
        val page = call.params["page"]?.toIntOrNull() ?: 1
        val rows = call.intParam("list_row")
        if (page < 1 || rows < 1) throw Refused("分页参数有误")
        val lastPage = maxOf(1, (items.size + rows - 1) / rows)
        return mapOf(
            "current_page" to page, "data" to items.drop((page - 1) * rows).take(rows), "is_page" to if (page < lastPage) 1 else 0,
            "last_page" to lastPage, "per_page" to rows, "total" to items.size
        )
    }

    /**
     * The shop's courses of the given type as MineCourseBean reads them: of the given school when one is named, and
     * only those [telephone] signed up for when given.
     */
    private fun courses(call: Call, telephone: String? = null): List<Map<String, Any>> {
        val type = call.param("type")
        val school = call.params["school_id"].orEmpty()
        val shop = call.server.state.shop
        return shop.courses.filter {
            it.type == type && (school.isEmpty() || school in it.school_ids) && (telephone == null || shop.isSignedUp(telephone, it))
        }.map {
            mapOf("course_id" to it.course_id, "title" to it.title, "desc" to it.desc, "logo" to it.logo, "difficulty_star" to it.difficulty_star.toInt(),
                "learn_or_apply_num" to it.apply_num, "part_course_video" to it.part_course_video, "can_watch_ahead" to it.can_watch_ahead,
                "watch_video_minutes" to (it.watch_video_minutes.toIntOrNull() ?: 0))
        }
    }

    /** Whether version [a] ("1.2.3") is newer than [b], part by part. */
    private fun newer(a: String, b: String): Boolean {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    private val profileRoute: (Call) -> Any? = { call ->
        call.checkSign()
        BackendServer.ok("获取成功", profile(call.parent))
    }

    private val myCoursesRoute: (Call) -> Any? = { call ->
        call.checkSign()
        val parent = call.parent
        BackendServer.ok("获取成功", page(call, courses(call, parent.telephone)))
    }

    private val statusText = listOf("已取消", "待付款", "待发货", "待收货", "已完成")

    /** The signed-in parent's order named by order_no, refused unless its status is one of [statuses] (if named). */
    private fun order(call: Call, vararg statuses: Int): ShopOrder {
        val order = call.server.state.shop.order(call.signedParent(), call.param("order_no"))
        if (statuses.isNotEmpty() && order.order_status !in statuses) throw Refused("订单状态已变更，请刷新后重试")
        return order
    }

    /** An order in the fields of OrderDetailResponse; a course sign-up names the child and the contact of its form. */
    private fun orderDetail(order: ShopOrder): Map<String, Any> {
        val address = order.address ?: Address(consignee = order.sign_up?.child_name.orEmpty(), telephone = order.sign_up?.telephone.orEmpty())
        val daysSent = if (order.shipping_time.isEmpty()) 0 else ChronoUnit.DAYS.between(LocalDate.parse(order.shipping_time.take(10)), LocalDate.now()).toInt()
        return mapOf(
            "order_no" to order.order_no, "entity_type" to order.entity_type, "order_status" to order.order_status,
            "order_status_text" to statusText[order.order_status], "order_info_list" to order.order_info_list,
            "total_price" to order.total_price, "coupon_money" to order.coupon_money, "express_fee" to order.express_fee,
            "total_amount" to order.total_amount, "pay_price" to order.total_amount, "pay_status" to if (order.pay_time.isEmpty()) 0 else 1,
            "order_time" to order.order_time, "pay_time" to order.pay_time, "shipping_time" to order.shipping_time,
            "days_to_arrive" to if (order.order_status == 3) maxOf(0, 5 - daysSent) else 0,
            "consignee" to address.consignee, "telephone" to address.telephone, "province" to address.province,
            "city" to address.city, "district" to address.district, "address" to address.address
        )
    }

    val routes: Map<String, (Call) -> Any?> = mapOf(
        // getMineParentData and getUserInfo.
        "/api/parent_user_info" to profileRoute,
        // modifyUserInfo (multipart, read by RetrofitUtils.execute): answers {"code","msg","data"}, 200 on success.
        "/api/parent_user_set_info" to { call ->
            try {
                call.checkSign()
                val parent = call.parent
                val text = listOf("nickname", "birth", "parent_name", "parent_relation", "telephone", "address").associateWith { call.param(it).trim() }
                if (text.values.any { it.isEmpty() }) throw Refused("请填写完整的资料")
                val sex = call.intParam("sex")
                if (sex !in 1..2) throw Refused("请选择性别")
                val birth = text.getValue("birth")
                if (!birth.matches(dateFormat) || runCatching { LocalDate.parse(birth) > LocalDate.now() }.getOrDefault(true)) {
                    throw Refused("生日有误")
                }
                if (!text.getValue("telephone").matches(Regex("1\\d{10}"))) throw Refused("联系方式有误")
                call.files["head_img"]?.let {
                    parent.head_img = "http://127.0.0.1/img/head/${parent.telephone}-${call.server.state.mine.uploads.size + 1}.${it.fileName.substringAfterLast('.', "png")}"
                    call.server.state.mine.uploads[parent.head_img] = it
                }
                parent.nickname = text.getValue("nickname")
                parent.sex = sex
                parent.birth = birth
                parent.parent_name = text.getValue("parent_name")
                parent.parent_relation = text.getValue("parent_relation")
                parent.contact = text.getValue("telephone")
                parent.address = text.getValue("address")
                mapOf("code" to 200, "msg" to "修改成功", "data" to "")
            } catch (refused: Refused) {
                mapOf("code" to 201, "msg" to refused.message, "data" to "")
            }
        },
        // getMineCourseData (one row for the Mine page) and getMineCourseList: the parent's courses.
        "/api/personal_center/my_course" to myCoursesRoute,
        // getCourseList: the public courses of a school.
        "/api/course/list" to { call ->
            call.checkSign()
            BackendServer.ok("获取成功", page(call, courses(call)))
        },
        // getMyAttendance: the records of the month of date_time.
        "/api/parent_user_attendance" to { call ->
            call.checkSign()
            val parent = call.parent
            val date = call.param("date_time")
            if (!date.matches(dateFormat)) throw Refused("日期格式有误")
            BackendServer.ok("获取成功", call.server.state.mine.attendance
                .filter { it.telephone == parent.telephone && it.sign_time.startsWith(date.take(8)) }
                .sortedBy { it.sign_time }
                .map { mapOf("sign_time" to it.sign_time, "type" to it.type) })
        },
        // updateAppVersion: the newest Android version, with its download address when it is newer than version.
        "/api/version_update" to { call ->
            if (call.param("version_type") != "0") throw Refused("不支持的版本类型")
            val release = call.server.state.mine.release
            val isNewer = newer(release.app_version, call.param("version"))
            BackendServer.ok("获取成功", mapOf(
                "app_address" to if (isNewer) call.server.url + APK_PATH else "", "app_version" to release.app_version,
                "app_version_content" to release.app_version_content, "is_audit" to "0", "is_update" to if (isNewer) "1" else "0",
                "web_info" to "", "web_link" to "", "web_logo" to "", "web_title" to ""
            ))
        },
        // getMyCoupon: the parent's received coupons, status 0 unused, 1 used in an order, 2 expired unused.
        "/api/personal_center/my_coupon" to { call ->
            val telephone = call.signedParent()
            val shop = call.server.state.shop
            val status = call.param("status")
            val coupons = shop.receivedCoupons[telephone].orEmpty().filter {
                status == when { it.order_no.isNotEmpty() -> "1"; shop.coupon(it.coupon_id).expired -> "2"; else -> "0" }
            }
            BackendServer.ok("获取成功", page(call, coupons.map { ShopRoutes.couponBean(shop.coupon(it.coupon_id), it) }))
        },
        // getMyCollection: the goods (entity_type 0) or courses (1) the parent collected, the latest first, each with
        // the number of parents who collected it.
        "/api/personal_center/my_collection" to { call ->
            val telephone = call.signedParent()
            val shop = call.server.state.shop
            val items = when (call.param("entity_type")) {
                "0" -> shop.collectedGoods[telephone].orEmpty().asReversed().map { id ->
                    val goods = shop.goods(id.toString())
                    mapOf("entity_id" to id, "logo" to goods.goods_logo, "title" to goods.goods_name, "desc" to goods.goods_desc,
                        "price" to goods.price, "collect_num" to shop.collectedGoods.values.count { id in it })
                }
                "1" -> shop.collectedCourses[telephone].orEmpty().asReversed().map { id ->
                    val course = shop.course(id.toString())
                    mapOf("entity_id" to id, "logo" to course.logo, "title" to course.title, "desc" to course.desc,
                        "price" to course.price, "collect_num" to shop.collectedCourses.values.count { id in it })
                }
                else -> throw Refused("参数 entity_type 有误")
            }
            BackendServer.ok("获取成功", page(call, items))
        },
        // getMyOrder: the parent's orders of order_status (-1 all), the latest first.
        "/api/order/list" to { call ->
            val telephone = call.signedParent()
            val status = call.intParam("order_status")
            val orders = call.server.state.shop.orders.filter { it.telephone == telephone && (status == -1 || it.order_status == status) }.asReversed()
            BackendServer.ok("获取成功", page(call, orders.map {
                mapOf("order_no" to it.order_no, "entity_type" to it.entity_type, "order_status" to it.order_status,
                    "total_amount" to it.total_amount, "order_info_list" to it.order_info_list)
            }))
        },
        "/api/order/detail" to { call -> BackendServer.ok("获取成功", orderDetail(order(call))) },
        // cancelOrder: an order waiting for pay; the goods go back to stock and the coupon to the parent.
        "/api/order/cancel" to { call ->
            val order = order(call, 1)
            val shop = call.server.state.shop
            if (order.entity_type == 0) order.order_info_list.forEach { line ->
                val goods = shop.goods(line.goods_id.toString())
                goods.sku(line.sku_id).stores += line.goods_num
                goods.sales -= line.goods_num
            }
            shop.receivedCoupons[order.telephone]?.firstOrNull { it.order_no == order.order_no }?.order_no = ""
            order.order_status = 0
            BackendServer.ok("订单已取消")
        },
        "/api/order/confirm" to { call ->
            order(call, 3).order_status = 4
            BackendServer.ok("已确认收货")
        },
        "/api/order/del" to { call ->
            call.server.state.shop.orders.remove(order(call, 0, 4))
            BackendServer.ok("删除成功")
        },
        // lookExpress: the parcel of a sent goods order and where it is.
        "/api/order/express" to { call ->
            val order = order(call, 3, 4)
            val address = order.address ?: throw Refused("该订单无需配送")
            BackendServer.ok("获取成功", mapOf(
                "express_company" to "顺丰速运", "express_no" to "SF" + order.order_no.takeLast(12),
                "traces" to listOfNotNull(
                    if (order.order_status == 4) mapOf("context" to "已签收，签收人：${address.consignee}") else null,
                    mapOf("time" to order.shipping_time, "context" to "商家已发货，快件发往${address.city}${address.district}")
                )
            ))
        },
        // The apk of the newest version (a GET from DownLoadService), answered as its bytes.
        APK_PATH to { call -> call.server.state.mine.apk }
    )
}
