/*
 * Second-step screen of an evaluation flow where the user picks one of four age tiles before
 * moving on. begin sizes the tiles to the screen, then fetches the selector data with a signed
 * timestamp and labels the tiles from the first four exam_age entries. mSelectIndex and
 * mSelectorData are shared state, and the next step needs both to be set. It then opens
 * EvaluationAreaActivity, and this screen also finishes when a child screen reports
 * RESULT_CODE_EVALUATION_FINISH.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.content.Intent
import android.view.View
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.EvaluationSelectorResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.checkLogin
import com.bellavan.zhimeinurseries.utils.resToString
import kotlinx.android.synthetic.main.act_evaluation_age.*

class EvaluationAgeActivity : BaseNetworkActivity() {

    override val title: String = R.string.evaluation.resToString()
    override val layoutId: Int = R.layout.act_evaluation_age
    // -1 means no age chosen; 0..3 match the four tiles and the exam_age entries at the same
    // index.
    private var mSelectIndex: Int = -1

    // Set only when the request returns a non-null response, so it can still be unset when the
    // user taps next.
    private lateinit var mSelectorData: EvaluationSelectorResponse

    override fun begin() {
        checkLogin()
        // Each tile is half the width left after a 66f margin, with a 154:116 ratio; integer
        // division truncates, so a width of 300 gives 34800 / 154 = 225.
        val w = ScreenUtils.viewWidthOfMarginScreen(66f).div(2)
        val h = w.times(116).div(154)
        ivEvaluation_age_12.layoutParams?.let {
            it.width = w
            it.height = h
        }
        ivEvaluation_age_18.layoutParams?.let {
            it.width = w
            it.height = h
        }
        ivEvaluation_age_26.layoutParams?.let {
            it.width = w
            it.height = h
        }
        ivEvaluation_age_36.layoutParams?.let {
            it.width = w
            it.height = h
        }

        val timeData = timestampPair()
        // The timestamp pair is signed and sent in the same request, so the signature matches the
        // timestamp the server receives.
        val signData = signPair(mapOf(timeData))
        requestDataApi<EvaluationSelectorResponse?>("getEvaluationSelector", arrayOf(timeData, signData), response = {
            if (it != null) {
                mSelectorData = it
                // Fewer than four exam_age entries throws here; titles set before the failing
                // index stay, and the rest keep their layout text.
                try {
                    tvEvaluation_age_12.text = mSelectorData.exam_age[0].title
                    tvEvaluation_age_18.text = mSelectorData.exam_age[1].title
                    tvEvaluation_age_26.text = mSelectorData.exam_age[2].title
                    tvEvaluation_age_36.text = mSelectorData.exam_age[3].title
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun setViewListener(): List<View> {
        return listOf(
            ivEvaluation_age_12, ivEvaluation_age_18, ivEvaluation_age_26, ivEvaluation_age_36,
            tvEvaluation_nextStep
        )
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.ivEvaluation_age_12 -> selectAge(0)
            R.id.ivEvaluation_age_18 -> selectAge(1)
            R.id.ivEvaluation_age_26 -> selectAge(2)
            R.id.ivEvaluation_age_36 -> selectAge(3)
            R.id.tvEvaluation_nextStep -> jumpToStudyAreaActivity()
        }
    }

    private fun jumpToStudyAreaActivity() {
        if (mSelectIndex == -1) {
            AppToast.toast(R.string.please_select_baby_month_age.resToString())
            return
        }
        // Guards against a tap before the response arrives, or after a null response left the data
        // unset.
        if (!::mSelectorData.isInitialized) {
            AppToast.toast(R.string.date_is_null.resToString())
            return
        }
        val intent = Intent(this, EvaluationAreaActivity::class.java).apply {
            // Only the chosen age_id is passed, but the whole exam_areas list goes along so the
            // next screen needs no request of its own.
            putExtra(C.Key.KEY_SELECT_AGE_ID, mSelectorData.exam_age[mSelectIndex].age_id)
            putParcelableArrayListExtra(C.Key.KEY_SELECT_AREA_DATA, mSelectorData.exam_areas)
        }
        // onActivityResult checks only the result code, so request code 1 is never compared.
        startActivityForResult(intent, 1)
    }

    private fun selectAge(index: Int) {
        // Tapping the selected tile again changes nothing; a selection can be moved but never
        // cleared.
        if (mSelectIndex == index) {
            // no deal with
        } else {
            mSelectIndex = index
            ivEvaluation_age_12_select.visibility = if (mSelectIndex == 0) View.VISIBLE else View.GONE
            ivEvaluation_age_18_select.visibility = if (mSelectIndex == 1) View.VISIBLE else View.GONE
            ivEvaluation_age_26_select.visibility = if (mSelectIndex == 2) View.VISIBLE else View.GONE
            ivEvaluation_age_36_select.visibility = if (mSelectIndex == 3) View.VISIBLE else View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == C.Code.RESULT_CODE_EVALUATION_FINISH) {
            finish()
        }
    }
}
