/*
 * Runs a paged evaluation quiz with one question per page. begin reads a parceled question list
 * from the intent, and showPageData inflates one pager page for each question. Tapping an option
 * makes it the only selected option of that question. Both next buttons go through submitQuestion,
 * which posts the selected option and moves mIndex and the pager forward only when the response is
 * non-null. mIndex drives both the visible page and which button layout is shown, so it must
 * always change together with vpQuestion.currentItem. After the last answer is accepted,
 * finishEvaluation reports completion and opens the result screen.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.EvaluationQuestionInfo
import com.bellavan.zhimeinurseries.bean.response.EvaluationQuestionOptionBean
import com.bellavan.zhimeinurseries.custom_view.dialog.QuestionTipDialog
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.home.adapter.QuestionItemAdapter
import com.bellavan.zhimeinurseries.page.tab.home.adapter.QuestionPagerAdapter
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import kotlinx.android.synthetic.main.act_evaluation_question.*

class EvaluationQuestionActivity : BaseNetworkActivity() {
    override val title = resToString(R.string.start_answer)
    override val layoutId = R.layout.act_evaluation_question
    // Assigned only in begin, and only when the list is non-empty; showPageData and submitQuestion
    // rely on it being set.
    private lateinit var mPageData: List<EvaluationQuestionInfo>
    private var mIndex = 0//当前第几道题
    private var examId = ""//选中的测评id
    private var areaId = ""//选中的地区id

    override fun begin() {
        examId = intent.getStringExtra(C.Key.KEY_SELECT_EXAM_ID) ?: ""
        areaId = intent.getStringExtra(C.Key.KEY_SELECT_AREA_ID) ?: ""
        val data = intent.getParcelableArrayListExtra<EvaluationQuestionInfo>(C.Key.KEY_EVALUATION_QUESTION_LIST)
        // A missing or empty list closes the screen before mPageData is assigned, so showPageData
        // never sees an uninitialised list.
        if (data.isNullOrEmpty()) {
            AppToast.toast(resToString(R.string.question_data_error))
            finish()
            return
        }
        mPageData = data
        showPageData()
    }

    override fun setViewListener() = listOf(
        tvEvaluation_question_nextStep,
        tvEvaluation_question_lastStep,
        tvEvaluation_question_nextStep2
    )

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.tvEvaluation_question_lastStep -> {//上一题
                // Going back only moves the page; it neither clears the earlier selection nor
                // resends an answer.
                mIndex--
                if (mIndex == 0) {//第一题
                    // Resets the label because the last page sets this same button to the submit
                    // text.
                    tvEvaluation_question_nextStep.text = resToString(R.string.next_question)
                    consEvaluation_question_step.visibility = View.GONE
                    tvEvaluation_question_nextStep.visibility = View.VISIBLE
                } else {//中间的题目
                    consEvaluation_question_step.visibility = View.VISIBLE
                    tvEvaluation_question_nextStep.visibility = View.GONE
                }
                vpQuestion.currentItem = mIndex
            }
            // Both buttons share one path, so the single-button layout and the two-button layout
            // behave the same.
            R.id.tvEvaluation_question_nextStep, R.id.tvEvaluation_question_nextStep2 -> {//下一题
                submitQuestion()
            }
        }
    }

    private fun showPageData() {
        val questionPageData = arrayListOf<View>()
        mPageData.forEachIndexed { index, evaluationQuestionInfo ->
            val view = layoutInflater.inflate(R.layout.item_question_page, null)
            val tvQuestion_index = view.findViewById<TextView>(R.id.tvQuestion_index)
            val tvQuestion_totalNum = view.findViewById<TextView>(R.id.tvQuestion_totalNum)
            val tvQuestion_numDesc = view.findViewById<TextView>(R.id.tvQuestion_numDesc)
            val tvQuestion_title = view.findViewById<TextView>(R.id.tvQuestion_title)
            val recyclerQuestionItem = view.findViewById<RecyclerView>(R.id.recyclerQuestionItem)

            val total = mPageData.size
            val current = index + 1
            tvQuestion_index.text = current.toString()
            tvQuestion_totalNum.text = "/$total"
            // With 5 questions, index 1 gives current 2 and 3 remaining.
            tvQuestion_numDesc.text = "总共${total}道题，您正在答第${current}道题，还剩${total - current}道题"
            tvQuestion_title.text = evaluationQuestionInfo.title
            //选项
            val adapter = QuestionItemAdapter()
            recyclerQuestionItem.setLinearLayoutManager()
            recyclerQuestionItem.adapter = adapter
            adapter.setList(evaluationQuestionInfo.option)
            // Clicking an already selected option does nothing; otherwise the clicked option gets
            // is_selected 1 and every other option gets 0. At most one option per question is
            // flagged this way, and submitQuestion reads that flag.
            adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
                val data = baseQuickAdapter.data
                if (position < data.size) {
                    val item = data[position] as EvaluationQuestionOptionBean
                    if (item.is_selected == 0) {
                        data.forEachIndexed { optionIndex, element ->
                            val option = element as EvaluationQuestionOptionBean
                            option.is_selected = if (optionIndex == position) 1 else 0
                        }
                        baseQuickAdapter.notifyDataSetChanged()
                    }
                }
            }
            questionPageData.add(view)
        }
        vpQuestion.adapter = QuestionPagerAdapter(questionPageData)
        // Keeps up to three pages on each side of the current one attached, so nearby pages keep
        // their selections while the user moves between them.
        vpQuestion.offscreenPageLimit = 3
    }

    //是否是最后一题
    private fun isLast() = mIndex == mPageData.size - 1

    //提交答案
    private fun submitQuestion() {
        // Takes the first option flagged as selected on the current page; none flagged means
        // nothing is sent.
        val selectOption = mPageData[mIndex].option.find { it.is_selected == 1 }
        if (selectOption == null) {
            AppToast.toast(resToString(R.string.please_answer_question))
            return
        }
        //最后一题给出提示
        if (isLast()) {
            // On the last question the answer is sent only from the dialog's callback, not
            // straight away.
            QuestionTipDialog {
                realSubmitAnswer(selectOption)
            }.show(supportFragmentManager)
            return
        }
        realSubmitAnswer(selectOption)
    }

    private fun realSubmitAnswer(selectOption: EvaluationQuestionOptionBean) {
        // The ids are sent as strings, and the same pairs plus the timestamp are passed to
        // signPair, so the signature covers exactly the sent values.
        val questionId = Pair("question_id", selectOption.question_id.toString())
        val optionId = Pair("question_option_id", selectOption.question_option_id.toString())
        val timestamp = timestampPair()
        requestApi(
            "answerQuestion",
            arrayOf(questionId, optionId, timestamp, signPair(mapOf(questionId, optionId, timestamp))),
            response = {
                if (it != null) {
                    // A null response leaves mIndex and the page unchanged, so the user can press
                    // next again.
                    if (isLast()) {//完成评测
                        finishEvaluation()
                    } else {//回答下一个问题
                        mIndex += 1
                        vpQuestion.currentItem = mIndex
                        // With 3 questions, answering index 1 moves to index 2, which equals size
                        // minus 1, so the single button is relabelled as submit.
                        if (mIndex == mPageData.size - 1) {//倒数第二个切换最后一题
                            tvEvaluation_question_nextStep.text = resToString(R.string.submit)
                            consEvaluation_question_step.visibility = View.GONE
                            tvEvaluation_question_nextStep.visibility = View.VISIBLE
                        } else {
                            consEvaluation_question_step.visibility = View.VISIBLE
                            tvEvaluation_question_nextStep.visibility = View.GONE
                        }
                    }
                }
            }
        )
    }

    //完成所有问题后调用该接口
    private fun finishEvaluation() {
        val timestamp = timestampPair()
        requestApi(
            "finishEvaluation",
            arrayOf(timestamp, signPair(mapOf(timestamp))),
            response = {
                if (it != null) {
                    AppToast.toast(it)
                    // The result code is set before finish so the calling screen receives it, and
                    // the event is also sent to other listeners.
                    setResult(C.Code.RESULT_CODE_EVALUATION_FINISH)
                    EventBean("evaluation_finish").sendEvent()
                    openActivity(this, EvaluationResultActivity::class.java)
                    finish()
                }
            }
        )
    }
}
