/*
 * Part of the backend stand-in (see BackendServer.kt): the growth tab's children, health messages (the teachers'
 * guidance and the parents' online messages), school activities and uploaded health reports, and its paths
 * (getUpPageData, uploadHealthReport, getActivityDetail, getHealthCareList, getHealthCareDetail, submitInstruction).
 */
package server

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** A parent's child, as the growth page's user card reads it. */
class Child(
    var telephone: String = "",
    var nickname: String = "",
    var sex: Int = 0,
    var birth: String = "",
    var head_img: String = "",
    var school_id: String = "",
    var school_name: String = "",
    var class_name: String = "",
    var teacher_name: String = "",
    var add_class_time: String = "",
    var observe_num: Int = 0
)

/** The teacher's reply to a health message, made [time] on the message's day. */
class Reply(var content: String = "", var nickname: String = "", var head_img: String = "", var time: String = "")

/**
 * A health message of one parent: the teacher's guidance (status 0 unread, 1 read) or the parent's own online
 * message (2 waiting for a reply, 3 answered). Seeded [days_ago] days before today at [time].
 */
class HealthMsg(
    var health_msg_id: Int = 0,
    var telephone: String = "",
    var cate_id: Int = 0,
    var title: String = "",
    var content: String = "",
    var logo: String = "",
    var days_ago: Long = 0,
    var time: String = "",
    var status: Int = 0,
    var reply: Reply? = null
) {
    var create_time = ""

    val day: LocalDate get() = LocalDate.parse(create_time.substringBefore(" "))

    fun bean() = mapOf(
        "health_msg_id" to health_msg_id, "cate_id" to cate_id, "title" to title, "content" to content,
        "logo" to logo, "create_time" to create_time, "status" to status
    )
}

/** A school activity; [joined] holds the telephones of the parents who joined it. */
class SchoolActivity(
    var activity_id: Int = 0,
    var school_id: String = "",
    var title: String = "",
    var logo: String = "",
    var desc: String = "",
    var create_time: String = "",
    var joined: List<String> = emptyList(),
    var article_title: String = "",
    var sub_title: String = "",
    var article_content: String = "",
    var article_banner: String = "",
    var article_pic: List<String> = emptyList()
)

/** An uploaded health report. */
class HealthReport(val telephone: String, val height: String, val weight: String, val fileName: String, val bytes: ByteArray)

class UpState(seed: com.google.gson.JsonElement) {
    private val data = com.google.gson.Gson().fromJson(seed, Seed::class.java)
    val children: List<Child> = data.children
    val activities: List<SchoolActivity> = data.activities
    val healthMsgs: MutableList<HealthMsg> = data.health_msgs.onEach {
        it.create_time = LocalDate.now().minusDays(it.days_ago).toString() + " " + it.time
    }.toMutableList()
    val reports = mutableListOf<HealthReport>()

    fun childOf(parent: Parent) = children.firstOrNull { it.telephone == parent.telephone }

    /** The parent's health messages, newest first. */
    fun healthMsgsOf(parent: Parent) =
        healthMsgs.filter { it.telephone == parent.telephone }.sortedWith(compareByDescending<HealthMsg> { it.create_time }.thenByDescending { it.health_msg_id })

    private class Seed(val children: List<Child>, val health_msgs: List<HealthMsg>, val activities: List<SchoolActivity>)
}

object UpRoutes {
    /** How many health messages the growth page shows. */
    private const val PAGE_HEALTH_MSGS = 3

    private fun positive(call: Call, name: String, what: String): String =
        call.param(name).also { if ((it.toDoubleOrNull() ?: 0.0) <= 0) throw Refused("${what}格式有误") }

    val routes: Map<String, (Call) -> Any?> = mapOf(
        // The growth page: the child's card, the unread observations, the latest health messages and the
        // activities of the child's school with whether this parent joined them.
        "/api/parent_growth_info" to { call ->
            val parent = call.parent
            call.checkSign()
            val up = call.server.state.up
            val child = up.childOf(parent)
            BackendServer.ok("获取成功", mapOf(
                "user_info" to child?.let {
                    mapOf(
                        "nickname" to it.nickname, "sex" to it.sex, "birth" to it.birth, "head_img" to it.head_img,
                        "school_id" to it.school_id, "school_name" to it.school_name, "class_name" to it.class_name,
                        "teacher_name" to it.teacher_name, "add_class_time" to it.add_class_time
                    )
                },
                "observe_num" to (child?.observe_num ?: 0).toString(),
                "health_msg" to up.healthMsgsOf(parent).take(PAGE_HEALTH_MSGS).map { it.bean() },
                "school_activity" to up.activities.filter { child != null && it.school_id == child.school_id }
                    .sortedByDescending { it.create_time }.map {
                        mapOf(
                            "activity_id" to it.activity_id, "title" to it.title, "logo" to it.logo, "desc" to it.desc,
                            "create_time" to it.create_time, "apply_num" to it.joined.size,
                            "status" to if (parent.telephone in it.joined) 1 else 0
                        )
                    }
            ))
        },
        // A health report: height and weight (positive numbers, signed) and its picture in the part file_name.
        "/api/parent_physical_report" to { call ->
            val parent = call.parent
            call.checkSign()
            val height = positive(call, "height", "身高")
            val weight = positive(call, "weight", "体重")
            val file = call.files["file_name"]?.takeIf { it.bytes.isNotEmpty() } ?: throw Refused("请上传体检报告图片")
            call.server.state.up.reports.add(HealthReport(parent.telephone, height, weight, file.fileName, file.bytes))
            BackendServer.ok("体检报告上传成功")
        },
        "/api/parent_activity_detail" to { call ->
            call.checkSign()
            val id = call.intParam("activity_id")
            val activity = call.server.state.up.activities.firstOrNull { it.activity_id == id } ?: throw Refused("活动不存在")
            BackendServer.ok("获取成功", mapOf("list" to mapOf(
                "activity_id" to activity.activity_id, "title" to activity.title, "apply_num" to activity.joined.size,
                "article_title" to activity.article_title, "sub_title" to activity.sub_title,
                "article_content" to activity.article_content, "article_banner" to activity.article_banner,
                "article_pic" to activity.article_pic
            )))
        },
        // The parent's messages of one type: today's (is_old 0), or history (is_old 1): the days before today, up to
        // the day date_time names when there is one; paged by page and list_row, newest first.
        "/api/parent_health_list" to { call ->
            val parent = call.parent
            call.checkSign()
            val cate = call.intParam("cate_id")
            val date = call.params["date_time"].orEmpty()
            val day = if (date.isEmpty()) null else runCatching { LocalDate.parse(date) }.getOrNull() ?: throw Refused("日期格式有误")
            val today = LocalDate.now()
            val rows = call.params["list_row"]?.toIntOrNull() ?: 10
            val page = call.intParam("page")
            val list = call.server.state.up.healthMsgsOf(parent).filter {
                it.cate_id == cate && when (call.param("is_old")) {
                    "0" -> it.day == today
                    else -> it.day < today && (day == null || !it.day.isAfter(day))
                }
            }
            BackendServer.ok("获取成功", mapOf("list" to list.drop((page - 1) * rows).take(rows).map { it.bean() }))
        },
        // One of the parent's messages and its reply ({} when none); an unread message becomes read.
        "/api/parent_health_detail" to { call ->
            val parent = call.parent
            call.checkSign()
            val id = call.intParam("health_msg_id")
            val msg = call.server.state.up.healthMsgsOf(parent).firstOrNull { it.health_msg_id == id } ?: throw Refused("消息不存在")
            if (msg.status == 0) msg.status = 1
            BackendServer.ok("获取成功", mapOf(
                "health_msg" to msg.bean(),
                "health_msg_reply" to (msg.reply?.let {
                    mapOf("content" to it.content, "nickname" to it.nickname, "head_img" to it.head_img,
                        "create_time" to msg.create_time.substringBefore(" ") + " " + it.time)
                } ?: emptyMap())
            ))
        },
        // A parent's online message of type 1 (feeding) or 2 (today): kept as a health message awaiting the reply.
        "/api/parent_online_message" to { call ->
            val parent = call.parent
            call.checkSign()
            val cate = call.intParam("cate_id")
            if (cate != 1 && cate != 2) throw Refused("留言类型有误")
            val content = call.param("content").trim()
            if (content.isEmpty()) throw Refused("留言内容不能为空")
            val up = call.server.state.up
            up.healthMsgs.add(HealthMsg(
                health_msg_id = (up.healthMsgs.maxOfOrNull { it.health_msg_id } ?: 0) + 1, telephone = parent.telephone,
                cate_id = cate, title = if (cate == 1) "喂养指导留言" else "今日指导留言", content = content,
                logo = parent.head_img, status = 2
            ).apply { create_time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) })
            BackendServer.ok("留言成功，老师会尽快回复")
        }
    )
}
