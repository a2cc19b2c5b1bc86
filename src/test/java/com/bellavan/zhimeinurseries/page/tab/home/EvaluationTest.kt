/*
 * Walks the evaluation from the age and area picks through the intro page and the questions to the
 * result, and checks the refusals when a pick, a login or an exam is missing. Each page is opened
 * for a result, and the pair of page and intent kept from forResult is later used to pass result
 * codes back up the chain. Answers are chosen by tapping a row on the visible question page, and
 * each submission is read back from the backend's stored results. Every test starts with a fresh
 * backend and a logged-in parent, and closes the pages it opened.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.text
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.custom_view.dialog.QuestionTipDialog
import com.bellavan.zhimeinurseries.page.tab.home.adapter.RecommendCourseAdapter
import com.bellavan.zhimeinurseries.page.tab.mine.PlayVideoActivity
import com.bellavan.zhimeinurseries.page.tab.shop.CourseDetailActivity
import com.bellavan.zhimeinurseries.page.tab.shop.PayActivity
import com.bellavan.zhimeinurseries.page.tab.shop.SignUpCourseActivity
import com.bellavan.zhimeinurseries.page.tab.shop.fill
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.resToString
import com.github.mikephil.charting.charts.RadarChart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.HomeState.Result

/** The evaluation: age, area, intro, questions (EvaluationAge/Area/Start/QuestionActivity) and the result page. */
@RunWith(RobolectricTestRunner::class)
class EvaluationTest {
    private val server = TestBackend.server

    @Before
    fun reset() {
        TestBackend.reset()
        TestBackend.logIn()
    }

    @After
    fun close() = Pages.closeAll()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Returns the new page together with the intent that opened it; receiveResult needs that
     * intent to deliver a result to the opener.
     */
    private fun <T : Activity> forResult(from: Activity, type: Class<T>) = started(from, type).let { Pages.open(type, it) to it }

    private fun openStart(age: String, area: String) = Pages.open(EvaluationStartActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), EvaluationStartActivity::class.java).putExtra("key_select_age_id", age).putExtra("key_select_area_id", area))

    /**
     * Opens the intro page for age "2" and area "1" and waits for the exam length, because the
     * start button only works once the exam has loaded.
     */
    private fun openQuestions(): EvaluationQuestionActivity {
        val start = openStart("2", "1")
        waitFor { start.text(R.id.tvEvaluation_start_duration) == "10分钟" }
        start.tapOn(R.id.tvEvaluation_start_start)
        waitFor { shadowOf(start).peekNextStartedActivity() != null }
        return forResult(start, EvaluationQuestionActivity::class.java).first
    }

    private fun EvaluationQuestionActivity.current() = findViewById<ViewPager>(R.id.vpQuestion).currentItem

    private fun EvaluationQuestionActivity.choose(question: Int, option: Int) {
        // The pager keeps neighbouring pages as children in no set order, so the page is found by
        // its index label: question 0 is the page labelled "1".
        val pager = findViewById<ViewPager>(R.id.vpQuestion)
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvQuestion_index).text == "${question + 1}" }
            .findViewById<RecyclerView>(R.id.recyclerQuestionItem).tapRow(option)
    }

    private fun EvaluationQuestionActivity.next(to: Int) {
        // Either of two next buttons may show, depending on the question, so whichever is showing
        // is tapped; the wait ends when the pager reaches the given page.
        tapOn(if (shown(R.id.tvEvaluation_question_nextStep)) R.id.tvEvaluation_question_nextStep else R.id.tvEvaluation_question_nextStep2)
        waitFor { current() == to }
    }

    /** A finger dragged from the left across most of the question pager, as a swipe back to the previous page. */
    private fun EvaluationQuestionActivity.swipeBack() {
        val pager = findViewById<ViewPager>(R.id.vpQuestion)
        // Eleven events sweep x from 10% to 90% of the width in steps of 8%, 20 ms apart: step 10
        // is at 0.1 + 0.8 = 0.9 of the width and 200 ms after the down event.
        val y = pager.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) =
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20L, action, pager.width * (0.1f + 0.08f * step), y, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, 10)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The last "next" and the answer to its confirm dialog. */
    private fun EvaluationQuestionActivity.submit(sure: Boolean) {
        tapOn(R.id.tvEvaluation_question_nextStep)
        // single() fails unless exactly one confirm dialog is open.
        val dialog = supportFragmentManager.fragments.filterIsInstance<QuestionTipDialog>().single()
        tap(dialog.requireView().findViewById(if (sure) R.id.tvDialog_question_sure else R.id.tvDialog_question_cancel))
    }

    @Test
    fun theWholeEvaluationFromTheAgeToTheResult() {
        val age = Pages.open(EvaluationAgeActivity::class.java)
        waitFor { age.text(R.id.tvEvaluation_age_18) == "18-26个月" }
        age.tapOn(R.id.ivEvaluation_age_18)
        age.tapOn(R.id.tvEvaluation_nextStep)
        val (area, areaIntent) = forResult(age, EvaluationAreaActivity::class.java)
        assertEquals("语言", area.text(R.id.tvEvaluation_area_title_0))
        area.tapOn(R.id.ivEvaluation_area_0)
        area.tapOn(R.id.tvEvaluation_area_nextStep)
        val (start, startIntent) = forResult(area, EvaluationStartActivity::class.java)
        waitFor { start.text(R.id.tvEvaluation_start_duration) == "10分钟" }
        assertEquals("3道题(每个测评模块的问题数目各不一样)", start.text(R.id.tvEvaluation_start_questionNum))
        start.tapOn(R.id.tvEvaluation_start_start)
        waitForToast("测评开始，请认真作答")

        val (questions, questionsIntent) = forResult(start, EvaluationQuestionActivity::class.java)
        // Questions 0 and 1 are each answered with option 0 and then left with next.
        for (i in 0..1) {
            questions.choose(i, 0)
            questions.next(i + 1)
        }
        questions.choose(2, 0)
        val posted = Posted()
        posted.during {
            questions.submit(true)
            waitForToast("测评完成")
        }
        // All three answers with option 0 count as right here.
        assertEquals(3, server.state.home.results.single().right)
        assertEquals(listOf("evaluation_finish"), posted.events)
        started(questions, EvaluationResultActivity::class.java)
        // The result code 200 closes the earlier steps one after the other.
        shadowOf(start).receiveResult(questionsIntent, shadowOf(questions).resultCode, null)
        shadowOf(area).receiveResult(startIntent, shadowOf(start).resultCode, null)
        shadowOf(age).receiveResult(areaIntent, shadowOf(area).resultCode, null)
        assertTrue(questions.isFinishing && start.isFinishing && area.isFinishing && age.isFinishing)
    }

    @Test
    fun eachStepRefusesNextWithoutAPickOrALoginAndAPickWithoutAnExamIsRefused() {
        val age = Pages.open(EvaluationAgeActivity::class.java)
        waitFor { age.text(R.id.tvEvaluation_age_36) == "36个月以上" }
        age.tapOn(R.id.tvEvaluation_nextStep)
        assertEquals(R.string.please_select_baby_month_age.resToString(), toast())
        assertNull(shadowOf(age).peekNextStartedActivity())
        age.tapOn(R.id.ivEvaluation_age_12)
        age.tapOn(R.id.ivEvaluation_age_36)
        // Choosing the 36-month option after the 12-month one clears the first mark, so only one
        // age stays selected.
        assertEquals(listOf(false, true), listOf(R.id.ivEvaluation_age_12_select, R.id.ivEvaluation_age_36_select).map { age.shown(it) })
        age.tapOn(R.id.tvEvaluation_nextStep)
        val (area, areaIntent) = forResult(age, EvaluationAreaActivity::class.java)
        // The 36-month pick is sent to the area page as id 4.
        assertEquals(4, areaIntent.getIntExtra("key_select_age_id", 0))
        area.tapOn(R.id.tvEvaluation_area_nextStep)
        assertEquals(R.string.please_select_study_area_tip.resToString(), toast())
        assertNull(shadowOf(area).peekNextStartedActivity())

        val questions = openQuestions()
        questions.tapOn(R.id.tvEvaluation_question_nextStep)
        assertEquals(R.string.please_answer_question.resToString(), toast())
        assertEquals(0, questions.current())
        // Age "1" with area "5" has no exam, and the page shows the backend's reason.
        openStart("1", "5")
        waitForToast("该月龄暂无此领域的测评")

        UserManager.clear()
        // Without a saved login the age page closes as soon as it opens.
        assertTrue(Pages.open(EvaluationAgeActivity::class.java).isFinishing)
        // The page's own notice, soon replaced by the backend's answer to the request it still sends.
        assertTrue(toast() in listOf(R.string.you_are_not_login, R.string.no_login).map { it.resToString() })
    }

    @Test
    fun startWaitsForTheExamAndIsIgnoredWhenItIsRefused() {
        val start = openStart("1", "5")
        waitForToast("该月龄暂无此领域的测评")
        start.tapOn(R.id.tvEvaluation_start_start)
        assertEquals(R.string.date_is_null.resToString(), toast())
        assertNull(shadowOf(start).peekNextStartedActivity())
    }

    @Test
    fun goingBackAndChangingAnAnswerCountsOnlyTheLastOne() {
        val questions = openQuestions()
        // The first id is the single next button, the second the layout that holds the back and
        // next pair.
        val buttons = listOf(R.id.tvEvaluation_question_nextStep, R.id.consEvaluation_question_step)
        questions.choose(0, 0)
        questions.next(1)
        questions.choose(1, 2)
        questions.next(2)
        assertEquals(R.string.submit.resToString(), questions.text(R.id.tvEvaluation_question_nextStep))
        // On the last question only the single button shows, and it reads as submit.
        assertEquals(listOf(true, false), buttons.map { questions.shown(it) })
        // A swipe does not move the page: only the buttons do, with the question they answer.
        questions.swipeBack()
        assertEquals(2, questions.current())

        questions.tapOn(R.id.tvEvaluation_question_lastStep)
        assertEquals(1, questions.current())
        assertEquals(listOf(false, true), buttons.map { questions.shown(it) })
        questions.tapOn(R.id.tvEvaluation_question_lastStep)
        assertEquals(0, questions.current())
        assertEquals(R.string.next_question.resToString(), questions.text(R.id.tvEvaluation_question_nextStep))
        // The second and third answers are changed to options 0 and 1; with question 0 still on
        // option 0 the result counts 2 right, so the earlier option 2 on question 1 no longer
        // counts.
        questions.next(1)
        questions.choose(1, 0)
        questions.next(2)
        questions.choose(2, 1)
        questions.submit(false)
        // Cancelling the confirm dialog sends nothing to the backend.
        assertTrue(server.state.home.results.isEmpty())
        questions.submit(true)
        waitForToast("测评完成")
        assertEquals(2, server.state.home.results.single().right)
    }

    /** A cognition result with every answer right, then a language one with 2 of 3 in 125 s. */
    private fun openResult(): EvaluationResultActivity {
        val exams = server.state.home.exams
        server.state.home.results.add(Result("1", "13800000000", exams.first { it.exam_id == "E202" }, 2, 50))
        server.state.home.results.add(Result("2", "13800000000", exams.first { it.exam_id == "E201" }, 2, 125))
        // The page has loaded once the course list holds its single recommendation.
        return Pages.open(EvaluationResultActivity::class.java).also { page -> waitFor { page.courses().count() == 1 } }
    }

    private fun Activity.courses() = findViewById<RecyclerView>(R.id.recyclerCourseRecommend)
    private fun Activity.videos() = findViewById<RecyclerView>(R.id.recyclerVideoRecommend)
    private fun RecyclerView.items() = (adapter as RecommendCourseAdapter).data

    @Test
    fun theResultOfTheAnswersWithItsRadarAndRecommendations() {
        val page = openResult()

        // Level, question count, right answers and time come from the second result: 125 s shows
        // as 2'5''.
        assertEquals(listOf("良好", "发展水平与同龄宝宝相当", "3", "掌握2个", "2'5'' "), listOf(R.id.tvEvaluationResult_level, R.id.tvEvaluationResult_levelDesc,
            R.id.tvEvaluationResult_num, R.id.tvEvaluationResult_numDesc, R.id.tvEvaResult_finishTime).map { page.text(it) })
        assertTrue(page.text(R.id.tvEvaResult_analysisDetail).startsWith("语言："))
        val chart = page.findViewById<FrameLayout>(R.id.frameRadar).getChildAt(0).findViewById<RadarChart>(R.id.radarChart)
        val set = chart.data.dataSets.single()
        // The radar's five values are in the order of the axis labels checked next.
        assertEquals(listOf(60f, 90f, 30f, 30f, 30f), (0 until set.entryCount).map { set.getEntryForIndex(it).value })
        assertEquals(listOf("语言", "认知", "动作", "社会", "艺术"), (0..4).map { chart.xAxis.valueFormatter.getFormattedValue(it.toFloat(), chart.xAxis) })
        assertEquals(listOf(203), page.courses().items().map { it.course_id })
        assertEquals(listOf(201, 103), page.videos().items().map { it.course_id })
    }

    @Test
    fun joiningACoursePlanMarksItJoined() {
        val page = openResult()
        tap(page.courses().row(0, R.id.tvItem_mine_courseStudy))
        waitForToast(R.string.jion_plane_success.resToString())
        // The plan already held course 102; joining adds 203.
        assertEquals(setOf(102, 203), server.state.home.plan("13800000000"))
        // The joined row's status becomes 1 on the page itself, without a reload.
        assertEquals(listOf(1), page.courses().items().map { it.status })
    }

    @Test
    fun buyingAVideoTheCoursesAndTheAnalysisVideoOpenTheirPages() {
        val page = openResult()
        tap(page.videos().row(0, R.id.tvItem_mine_courseStudy))
        val signUp = next(page, SignUpCourseActivity::class.java)
        waitFor { signUp.text(R.id.tvItem_cart_name) == "亲子音乐启蒙课" }
        // Filling the sign-up form finishes that page, which then starts payment.
        signUp.fill("张小米", true, "13800000000")
        waitFor { signUp.isFinishing }
        started(signUp, PayActivity::class.java)
        // Tapping the row content, not its button, opens the course detail.
        tap(page.courses().row(0, R.id.consItem_mine_course_content))
        val detail = next(page, CourseDetailActivity::class.java)
        waitFor { detail.text(R.id.tvCourseDetail_title) == "幼儿英语绘本课" }
        page.tapOn(R.id.consEvaResult_play)
        // The play button hands the analysis video's URL to the player in the key_play_video
        // extra.
        assertEquals("http://127.0.0.1/video/analyse_b.mp4", started(page, PlayVideoActivity::class.java).getStringExtra("key_play_video"))
    }

    @Test
    fun withoutAResultTheBackendsReasonShowsAndNoListFills() {
        val page = Pages.open(EvaluationResultActivity::class.java)
        waitForToast("暂无测评结果")
        // Both recommendation lists stay empty when the backend sends no result.
        assertEquals(0, page.courses().count() + page.videos().count())
    }

    @Test
    fun theAnalysisVideoWaitsForAResult() {
        val page = Pages.open(EvaluationResultActivity::class.java)
        waitForToast("暂无测评结果")
        page.tapOn(R.id.consEvaResult_play)
        // Before any result has loaded, play only shows the no-data notice and starts nothing.
        assertEquals(R.string.date_is_null.resToString(), toast())
        assertNull(shadowOf(page).peekNextStartedActivity())
    }
}
