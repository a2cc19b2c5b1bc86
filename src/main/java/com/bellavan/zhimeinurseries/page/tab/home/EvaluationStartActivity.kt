/*
 * Reads an age id and an area id from the launching intent, fetches the evaluation question data
 * for them, and shows the question count and the exam time. A click on the start view needs that
 * data to have arrived first. It then calls the startEvaluation API, and on a non-null reply opens
 * EvaluationQuestionActivity with the question list, exam id and area id. When that screen returns
 * the finish result code, this one passes the same code to its own caller and closes.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.EvaluationQuestionResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.resToString
import kotlinx.android.synthetic.main.act_evaluation_start.*

/**
 * 测评介绍
 */
class EvaluationStartActivity : BaseNetworkActivity() {

    override val title = resToString(R.string.evaluation)
    override val layoutId = R.layout.act_evaluation_start


    private var ageId = ""
    private var areaId = ""

    override fun begin() {
        // Missing extras become empty strings, so the request is still sent, with empty age_id and
        // areas_id values.
        ageId = intent.getStringExtra(C.Key.KEY_SELECT_AGE_ID) ?: ""
        areaId = intent.getStringExtra(C.Key.KEY_SELECT_AREA_ID) ?: ""
        val timestamp = timestampPair()
        val age = "age_id" to ageId
        val area = "areas_id" to areaId
        // The same timestamp, age and area pairs go both into the parameter array and into
        // signPair, so signPair sees exactly the values sent; on a null response mPageData stays
        // unset and nothing is shown.
        requestDataApi("getEvaluationQuestionData", arrayOf(timestamp, age, area, signPair(mapOf(timestamp, age, area))), response = { response: EvaluationQuestionResponse? ->
            response?.let {
                mPageData = it
                showBaseInfo()
            }
        })
    }

    // Only this view is listed, and onViewClicked dispatches on its id.
    override fun setViewListener() = listOf<View>(tvEvaluation_start_start)

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.tvEvaluation_start_start -> {
                startEvaluation()
            }
        }
    }

    // Assigned only when the question data response is non-null; showBaseInfo reads it after that
    // response, and startEvaluation only shows a notice until it has arrived.
    private lateinit var mPageData: EvaluationQuestionResponse
    @SuppressLint("SetTextI18n")
    private fun showBaseInfo() {
        // The count is the size of question_list, so a list of 20 entries shows the text beginning
        // with "20道题".
        tvEvaluation_start_questionNum.text = mPageData.question_list.size.toString() + "道题(每个测评模块的问题数目各不一样)"
        tvEvaluation_start_duration.text = "${mPageData.exam_info.exam_time}分钟"
    }

    private fun startEvaluation() {
        // Covers clicks before the question data has arrived, or when its response was null.
        if (!this::mPageData.isInitialized) {
            AppToast.toast(resToString(R.string.date_is_null))
            return
        }
        val exam = "exam_id" to mPageData.exam_info.exam_id
        val area = "areas_id" to areaId
        val timestamp = timestampPair()
        // Only a non-null reply continues: its text is toasted and the question screen is
        // launched; the pairs given to signPair match the array, though in a different order than
        // in begin.
        requestApi("startEvaluation", arrayOf(exam, area, timestamp, signPair(mapOf(exam, area, timestamp))), response = {
            it?.let {
                AppToast.toast(it.toString())
                // Request code 1 is never checked in onActivityResult; only the result code
                // decides what happens.
                startActivityForResult(
                    Intent(this, EvaluationQuestionActivity::class.java)
                        .putParcelableArrayListExtra(C.Key.KEY_EVALUATION_QUESTION_LIST, mPageData.question_list)
                        .putExtra(C.Key.KEY_SELECT_EXAM_ID, mPageData.exam_info.exam_id)
                        .putExtra(C.Key.KEY_SELECT_AREA_ID, areaId), 1
                )
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves this screen open, so the evaluation can be started again.
        if (resultCode == C.Code.RESULT_CODE_EVALUATION_FINISH) {
            setResult(resultCode)
            finish()
        }
    }
}
