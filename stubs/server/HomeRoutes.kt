/*
 * Part of the backend stand-in (see BackendServer.kt): the schools and the home page, the evaluation (ages,
 * areas, exams, the parents' answers and results, which recommend the shop's courses of their area, and the
 * parents' study plans) and the observation reports (getHomePageData, getSchoolList, getEvaluationSelector,
 * getEvaluationQuestionData, startEvaluation, answerQuestion, finishEvaluation, getEvaluationResult,
 * joinPlaneForCourse, getEvaluationReport).
 */
package server

import java.time.LocalDate
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Holds the home-page and evaluation state for one run. Gson builds a private Seed from the seed
 * JSON, and the public fields expose it. Reports and plans are copied into mutable collections
 * that routes can change. Sessions and results start empty and fill only from requests, so reset()
 * clears every evaluation.
 */
class HomeState(seed: com.google.gson.JsonElement) {
    private val data = com.google.gson.Gson().fromJson(seed, Seed::class.java)
    val schools = data.schools
    val ages = data.ages
    val areas = data.areas
    val exams = data.exams
    /**
     * A mutable copy, so later changes to the list do not touch the parsed seed.
     */
    val reports: MutableList<Report> = data.reports.toMutableList()
    /** Each parent's study plan (ids of the shop's courses), by telephone. */
    val plans: MutableMap<String, MutableSet<Int>> = data.plans.mapValues { it.value.toMutableSet() }.toMutableMap()
    /**
     * Keyed by the parent's telephone, so a parent has at most one running evaluation.
     * parent_exam_start puts or replaces it, and parent_exam_end removes it.
     */
    val sessions = mutableMapOf<String, Session>()
    /**
     * Appended in finishing order, so the last matching entry is the latest result. answer_id is
     * taken from the size at the time of adding, so ids run "1", "2", "3" and so on.
     */
    val results = mutableListOf<Result>()

    /**
     * An unknown id throws Refused, which answer() turns into status 0 with this message.
     */
    fun school(id: String) = schools.firstOrNull { it.school_id == id } ?: throw Refused("幼儿园不存在")

    /**
     * "Latest" means last in list order, not the newest timestamp.
     */
    fun latestResult(telephone: String) = results.lastOrNull { it.telephone == telephone }

    /**
     * getOrPut stores the new empty set, so adding to the returned set changes the parent's stored
     * plan.
     */
    fun plan(telephone: String) = plans.getOrPut(telephone) { mutableSetOf() }

    /**
     * Tries the highest threshold first and takes the first that the percent reaches. With
     * thresholds 80, 50 and 0, a percent of 65 fails 80 and gets the 50 grade. At least one grade
     * must have a min_percent at or below the percent, or first throws.
     */
    fun grade(percent: Int) = data.grades.sortedByDescending { it.min_percent }.first { percent >= it.min_percent }

    /** The categories with each item's state on [date]: the latest one recorded on or before it, 0 when never observed. */
    fun observeCates(telephone: String, date: LocalDate) = data.observe_cates.map { cate ->
        mapOf("background" to cate.background, "cate_id" to cate.cate_id, "color" to cate.color, "en_title" to cate.en_title,
            "logo" to cate.logo, "phone_logo" to cate.phone_logo, "title" to cate.title,
            "observe_list" to cate.items.map { item ->
                val id = item.observe_id.toString()
                // Keeps this parent's reports dated on or before the date that record the item,
                // then takes the value from the newest. For example, status 2 three days ago and
                // status 1 yesterday, asked for two days ago, gives 2, because yesterday's report
                // is after that date.
                val status = reports.filter { it.telephone == telephone && !it.date.isAfter(date) && it.statuses.containsKey(id) }
                    .maxByOrNull { it.date }?.statuses?.get(id) ?: 0
                // The statuses map is keyed by the id as text, since JSON object keys are strings.
                // That is why id is looked up with toString().
                mapOf("cate_id" to cate.cate_id, "observe_id" to item.observe_id, "status" to status, "title" to item.title)
            })
    }

    /**
     * Its property names are the keys of the seed file's top-level object, which Gson fills by
     * name.
     */
    private class Seed(val schools: List<School>, val plans: Map<String, List<Int>>, val ages: List<Age>,
                       val areas: List<Area>, val grades: List<Grade>, val exams: List<Exam>, val observe_cates: List<ObserveCate>,
                       val reports: List<Report>)

    /**
     * sign_ups holds telephones. The home page sends its size as apply_num and sets status 1 when
     * the caller's number is in it.
     */
    class SchoolActivity(val activity_id: Int = 0, val title: String = "", val logo: String = "", val desc: String = "",
                         val create_time: String = "", val sign_ups: MutableList<String> = mutableListOf())

    class School(val school_id: String = "", val school_name: String = "", val address: String = "", val business_time: String = "",
                 val telephone: String = "", val latitude: String = "", val longitude: String = "",
                 val banners: List<String> = listOf(), val daily: List<Map<String, String>> = listOf(),
                 val activities: List<SchoolActivity> = listOf())

    /**
     * right marks the correct option. parent_exam_end counts it, and parent_exam_question never
     * sends it.
     */
    class Option(val question_option_id: Int = 0, val option_title: String = "", val right: Boolean = false)

    class Question(val question_id: Int = 0, val title: String = "", val options: List<Option> = listOf())

    /**
     * parent_exam_question picks an exam by its age_id and areas_id pair. parent_exam_start picks
     * it by exam_id and then checks areas_id.
     */
    class Exam(val exam_id: String = "", val age_id: Int = 0, val areas_id: Int = 0, val title: String = "", val exam_time: Int = 0,
               val updated: String = "", val questions: List<Question> = listOf())

    class Age(val age_id: Int = 0, val title: String = "")

    class Area(val areas_id: Int = 0, val title: String = "", val en_title: String = "")

    /**
     * min_percent is the lowest score percent that earns this grade (see grade()).
     */
    class Grade(val min_percent: Int = 0, val name: String = "", val desc: String = "", val analyse: String = "", val video: String = "")

    class ObserveCate(val cate_id: Int = 0, val title: String = "", val en_title: String = "", val background: String = "", val color: String = "",
                      val logo: String = "", val phone_logo: String = "", val items: List<ObserveItem> = listOf())

    class ObserveItem(val observe_id: Int = 0, val title: String = "")

    /** One day's observation of a parent's child: the teacher's log, the items' states that day and the next plans. */
    class Report(val telephone: String = "", val days_ago: Long = 0, val age_id: Int = 0, val time: String = "", val teacher_name: String = "",
                 val teacher_logo: String = "", val content: String = "", val describe: String = "", val pics: MutableList<String> = mutableListOf(),
                 val videos: MutableList<String> = mutableListOf(), val statuses: Map<String, Int> = mapOf(), val plans: List<Map<String, String>> = listOf()) {
        // Worked out again from today on every read, so a seeded report stays days_ago days in the
        // past whenever the server runs. days_ago 0 is today.
        val date: LocalDate get() = LocalDate.now().minusDays(days_ago)
    }

    /** A running evaluation: its exam, when it started and the option chosen per question. */
    class Session(val exam: Exam, val started: Long, val answers: MutableMap<Int, Option> = mutableMapOf())

    /** A finished evaluation. */
    class Result(val answer_id: String, val telephone: String, val exam: Exam, val right: Int, val seconds: Int) {
        /**
         * Integer division truncates: 7 right out of 9 gives 700 / 9 = 77. The exam must have at
         * least one question.
         */
        val percent: Int get() = right * 100 / exam.questions.size
        /**
         * 80 and above is A, 50 to 79 is B, below 50 is C, so 77 gives B.
         */
        val letter: String get() = if (percent >= 80) "A" else if (percent >= 50) "B" else "C"
    }
}

/**
 * The routes of the home page, schools, evaluation and observation reports. All of them read and
 * change call.server.state.home, and some read the shop's courses.
 */
object HomeRoutes {
    /** The distance in millimetres (the app shows it divided by 1 000 000 as km) between two points in degrees. */
    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // Haversine formula. 6 371 000 000 is the Earth's mean radius of 6371 km in millimetres.
        // Two points one degree of latitude apart on the same meridian come out at about 111 194
        // 927 mm, or about 111.19 km.
        val rad = Math.PI / 180
        val h = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
        // Rounded to whole millimetres but returned as a Double.
        return Math.round(2 * 6_371_000_000.0 * asin(sqrt(h))).toDouble()
    }

    /**
     * status is 1 when the course is already in the given study plan, otherwise 0.
     */
    private fun courseItem(course: Course, plan: Set<Int>) = mapOf("course_id" to course.course_id, "title" to course.title, "logo" to course.logo,
        "desc" to course.desc, "learn_num" to course.learn_num, "status" to if (course.course_id in plan) 1 else 0)

    /** The running evaluation of the caller, after the sign and the login are checked. */
    private fun session(call: Call): HomeState.Session {
        // The sign is checked before the login. A bad sign is refused with status 0 even without a
        // token, and only a correctly signed call can get the -1 no-login answer.
        call.checkSign()
        return call.server.state.home.sessions[call.parent.telephone] ?: throw Refused("请先开始测评")
    }

    val routes: Map<String, (Call) -> Any?> = mapOf(
        // Public; a logged-in parent also gets the user card, today's info, sign-up states and the evaluation state.
        "/api/parent_index_home_page" to { call ->
            val home = call.server.state.home
            // runCatching turns a missing or unknown token into a guest view instead of a refusal.
            val parent = runCatching { call.parent }.getOrNull()
            // A blank school_id falls back to the default school. A missing school_id is still
            // refused by param().
            val school = home.school(call.param("school_id").ifBlank { call.server.state.accounts.defaultSchool.school_id })
            val result = parent?.let { home.latestResult(it.telephone) }
            // The shop's courses of the type that the school offers, the most learnt first, as HomeCourseBean reads them.
            fun courses(type: String) = call.server.state.shop.courses.filter { it.type == type && school.school_id in it.school_ids }
                .sortedByDescending { it.learn_num }.take(3).map {
                    mapOf("course_id" to it.course_id, "title" to it.title, "logo" to it.logo, "desc" to it.desc, "difficulty_star" to it.difficulty_star.toInt(),
                        "apply_class_num" to it.apply_num, "type" to it.type.toInt(), "learn_num" to it.learn_num)
                }
            BackendServer.ok("获取成功", mapOf(
                "banner" to school.banners.map { mapOf("logo" to it, "link_type" to 0, "goods_id" to 0) },
                "answer_id" to (result?.answer_id ?: ""),
                // 2: the school has observation reports of the child; 1: the parent has an evaluation result.
                "capability_evaluating_result" to when {
                    // Reports win over results: a parent with both gets 2.
                    parent != null && home.reports.any { it.telephone == parent.telephone } -> 2
                    result != null -> 1
                    else -> 0
                },
                "user_info" to parent?.let { mapOf("nickname" to it.nickname, "head_img" to it.head_img) },
                "daily_list" to if (parent == null) listOf() else school.daily,
                "parent_course_list" to courses("0"),
                "child_course_list" to courses("1"),
                "school_activity" to school.activities.map {
                    // For a guest, parent?.telephone is null, which never matches a telephone in
                    // sign_ups, so status is 0.
                    mapOf("activity_id" to it.activity_id, "title" to it.title, "logo" to it.logo, "create_time" to it.create_time,
                        "apply_num" to it.sign_ups.size, "desc" to it.desc, "status" to if (parent?.telephone in it.sign_ups) 1 else 0)
                }
            ))
        },
        // The schools nearest first from the given point.
        "/api/school_list" to { call ->
            val lat = call.param("latitude").toDoubleOrNull() ?: throw Refused("参数 latitude 有误")
            // Bad coordinates are refused with status 0 before any distance is worked out.
            val lng = call.param("longitude").toDoubleOrNull() ?: throw Refused("参数 longitude 有误")
            // Each school is paired with its distance from the given point and sorted nearest
            // first. distance is sent in millimetres.
            BackendServer.ok("获取成功", mapOf("list" to call.server.state.home.schools
                .map { it to distance(lat, lng, it.latitude.toDouble(), it.longitude.toDouble()) }.sortedBy { it.second }
                .map { (s, d) ->
                    mapOf("address" to s.address, "business_time" to s.business_time, "distance" to d, "latitude" to s.latitude,
                        "longitude" to s.longitude, "school_id" to s.school_id, "school_name" to s.school_name, "telephone" to s.telephone)
                }))
        },
        "/api/parent_exam_choice" to { call ->
            call.checkSign()
            // Read only so that a caller who is not logged in is refused. The parent is not used.
            call.parent
            BackendServer.ok("获取成功", mapOf("exam_age" to call.server.state.home.ages, "exam_areas" to call.server.state.home.areas))
        },
        // The exam of the age band and area, its questions without the answers.
        "/api/parent_exam_question" to { call ->
            call.checkSign()
            // Read only to refuse a caller who is not logged in.
            call.parent
            val ageId = call.intParam("age_id")
            val areaId = call.intParam("areas_id")
            // Takes the first exam for that age and area pair, and refuses if there is none.
            val exam = call.server.state.home.exams.firstOrNull { it.age_id == ageId && it.areas_id == areaId } ?: throw Refused("该月龄暂无此领域的测评")
            BackendServer.ok("获取成功", mapOf(
                "exam_info" to mapOf("create_time" to exam.updated, "exam_id" to exam.exam_id, "exam_time" to exam.exam_time,
                    "id" to exam.exam_id, "sort" to "0", "title" to exam.title, "update_time" to exam.updated),
                "question_list" to exam.questions.map { q ->
                    mapOf("question_id" to q.question_id, "title" to q.title, "type" to 1, "option" to q.options.map {
                        // is_selected is always 0, and the options carry no right flag, so the
                        // reply gives no answer away.
                        mapOf("is_selected" to 0, "option_title" to it.option_title, "question_id" to q.question_id, "question_option_id" to it.question_option_id)
                    })
                }))
        },
        // Starts (or starts again) the parent's evaluation of that exam.
        "/api/parent_exam_start" to { call ->
            call.checkSign()
            val parent = call.parent
            // The exam_id must exist, and the areas_id sent must match that exam's area.
            val exam = call.server.state.home.exams.firstOrNull { it.exam_id == call.param("exam_id") } ?: throw Refused("测评不存在")
            if (exam.areas_id.toString() != call.param("areas_id")) throw Refused("测评领域不符")
            // Replaces any running session, which drops its answers. started is later used to time
            // the evaluation.
            call.server.state.home.sessions[parent.telephone] = HomeState.Session(exam, System.currentTimeMillis())
            BackendServer.ok("测评开始，请认真作答")
        },
        // A later answer to the same question replaces the earlier one.
        "/api/parent_exam_answer" to { call ->
            val session = session(call)
            // The question must belong to this session's exam. intParam refuses an id that is not
            // a number.
            val question = session.exam.questions.firstOrNull { it.question_id == call.intParam("question_id") } ?: throw Refused("题目不属于本次测评")
            // Keyed by question id, so answering the same question again overwrites the entry and
            // answers.size counts distinct questions.
            session.answers[question.question_id] = question.options.firstOrNull { it.question_option_id == call.intParam("question_option_id") }
                ?: throw Refused("选项不存在")
            BackendServer.ok("提交成功")
        },
        // Scores the answers into the parent's result once every question is answered.
        "/api/parent_exam_end" to { call ->
            val session = session(call)
            val home = call.server.state.home
            // Answers hold only this exam's question ids, so missing is never below 0. For
            // example, 10 questions with 7 answered gives "还有3道题未作答".
            val missing = session.exam.questions.size - session.answers.size
            if (missing > 0) throw Refused("还有${missing}道题未作答")
            val telephone = call.parent.telephone
            // right counts the chosen options flagged right. seconds is the whole seconds since
            // the start, truncated.
            home.results.add(HomeState.Result((home.results.size + 1).toString(), telephone, session.exam, session.answers.values.count { it.right },
                ((System.currentTimeMillis() - session.started) / 1000).toInt()))
            // Removing the session means later answers or ends are refused until the evaluation is
            // started again.
            home.sessions.remove(telephone)
            BackendServer.ok("测评完成")
        },
        // The latest result; the radar has every area at the level of its latest result; the shop's courses of its area, the
        // video courses apart.
        "/api/parent_exam_result" to { call ->
            call.checkSign()
            val telephone = call.parent.telephone
            val home = call.server.state.home
            // Only the latest result counts here. Earlier results appear only in the radar_map
            // counts.
            val result = home.latestResult(telephone) ?: throw Refused("暂无测评结果")
            val grade = home.grade(result.percent)
            val plan = home.plan(telephone)
            val area = home.areas.first { it.areas_id == result.exam.areas_id }
            // partition puts the courses with is_video_course 1 first, which become videos, and
            // all the others second, which become courses.
            val (videos, courses) = call.server.state.shop.courses.filter { it.areas_id == result.exam.areas_id }.partition { it.is_video_course == 1 }
            BackendServer.ok("获取成功", mapOf(
                "analyse_desc" to "${area.title}：${grade.analyse}", "analyse_video" to grade.video,
                "course_recommend" to courses.map { courseItem(it, plan) },
                "video_recommend" to videos.map { courseItem(it, plan) },
                "finish_time" to result.seconds, "grade_desc" to grade.desc, "grade_name" to grade.name,
                "max_num" to result.exam.questions.size, "min_num" to 0, "question_success_num" to result.right,
                "score" to result.percent,
                "recommend_ids" to courses.joinToString(",") { it.course_id.toString() },
                "recommend_video_ids" to videos.joinToString(",") { it.course_id.toString() },
                "radar_map" to home.areas.map { a ->
                    val own = home.results.filter { it.telephone == telephone && it.exam.areas_id == a.areas_id }
                    // own keeps list order, so its last entry is the area's latest result.
                    val latest = own.lastOrNull()
                    // level is the letter's place in "ABC" plus one: A gives 1, B 2, C 3, and an
                    // area with no result gives 0.
                    mapOf("title" to a.title, "percent" to (latest?.letter ?: ""), "score" to (latest?.percent ?: 0),
                        "level" to (latest?.let { "ABC".indexOf(it.letter) + 1 } ?: 0), "a_level_num" to own.count { it.letter == "A" },
                        "b_level_num" to own.count { it.letter == "B" }, "c_level_num" to own.count { it.letter == "C" })
                }
            ))
        },
        "/api/parent_user_add_schedule" to { call ->
            call.checkSign()
            val parent = call.parent
            val course = call.server.state.shop.course(call.param("course_id"))
            // Set.add returns false when the id is already in the plan, and that case is refused.
            if (!call.server.state.home.plan(parent.telephone).add(course.course_id)) throw Refused("已在学习计划中")
            BackendServer.ok("加入成功")
        },
        // The observation report of the caller's child on today_date; daily_info is [] on a day without a log.
        "/api/parent_observe_list" to { call ->
            call.checkSign()
            val telephone = call.parent.telephone
            val home = call.server.state.home
            // The date must be in ISO form (year-month-day). Anything else is refused.
            val date = runCatching { LocalDate.parse(call.param("today_date")) }.getOrNull() ?: throw Refused("日期格式有误")
            // The log must match the exact date. cate_list, by contrast, also uses reports from
            // earlier days.
            val report = home.reports.firstOrNull { it.telephone == telephone && it.date == date }
            BackendServer.ok("获取成功", mapOf(
                "cate_list" to home.observeCates(telephone, date),
                "daily_info" to (report?.let {
                    // update_time joins the requested date with the report's own time text.
                    mapOf("teacher_name" to it.teacher_name, "teacher_logo" to it.teacher_logo, "describe" to it.describe,
                        "content" to it.content, "update_time" to "$date ${it.time}", "age_id" to it.age_id,
                        "pic_list" to it.pics.map { logo -> mapOf("logo" to logo) }, "video_list" to it.videos.map { logo -> mapOf("logo" to logo) })
                } ?: listOf<Any>()),
                "observe_age" to home.ages.map { mapOf("age_id" to it.age_id, "is_selected" to if (it.age_id == report?.age_id) 1 else 0, "title" to it.title) },
                "observe_plan" to (report?.plans ?: listOf())
            ))
        }
    )
}
