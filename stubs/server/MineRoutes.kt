/*
 * Part of the backend stand-in (see BackendServer.kt): the mine tab's profile (getMineParentData and getUserInfo,
 * modifyUserInfo), courses (getMineCourseData and getMineCourseList, getCourseList), attendance (getMyAttendance)
 * and the app's version (updateAppVersion) with the download of the new version's apk.
 */
package server

import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A course as MineCourseBean reads it; type "0" is for the parent, "1" for the child. */
class MineCourse(
    val course_id: Int = 0,
    val school_id: String = "",
    val type: String = "0",
    val title: String = "",
    val desc: String = "",
    val logo: String = "",
    val difficulty_star: Int = 0,
    val learn_or_apply_num: Int = 0,
    val part_course_video: String = "",
    val can_watch_ahead: Int = 0,
    val watch_video_minutes: Int = 0
)

/** One attendance record of the child of the parent with [telephone]; type 1 normal, 2 and 3 late, 4 early. */
class Attendance(val telephone: String = "", val sign_time: String = "", val type: Int = 0)

/** The newest Android version of the app. */
class Release(var app_version: String = "", val app_version_content: String = "")

class MineState(seed: com.google.gson.JsonElement) {
    private val data = com.google.gson.Gson().fromJson(seed, Seed::class.java)
    val courses: MutableList<MineCourse> = data.courses.toMutableList()
    /** The courses each parent (by login number) has signed up for. */
    val signedUp: MutableMap<String, MutableList<Int>> = data.signed_up.mapValues { it.value.toMutableList() }.toMutableMap()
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

    private class Seed(val courses: List<MineCourse>, val signed_up: Map<String, List<Int>>, val attendance: List<Attendance>, val release: Release)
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

    /** The courses of the given type, of the given school when one is named. */
    private fun courses(call: Call, ids: List<Int>? = null): List<MineCourse> {
        val type = call.param("type")
        val school = call.params["school_id"].orEmpty()
        return call.server.state.mine.courses.filter {
            it.type == type && (school.isEmpty() || it.school_id == school) && (ids == null || it.course_id in ids)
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
        BackendServer.ok("获取成功", page(call, courses(call, call.server.state.mine.signedUp[parent.telephone].orEmpty())))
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
        // The apk of the newest version (a GET from DownLoadService), answered as its bytes.
        APK_PATH to { call -> call.server.state.mine.apk }
    )
}
