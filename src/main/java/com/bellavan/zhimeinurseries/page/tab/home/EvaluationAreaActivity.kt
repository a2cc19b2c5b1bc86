/*
 * Third-step screen that reads the age id and area list from intent extras and shows the titles of
 * the first five areas on five tiles. One tile is wide and four are half width. The user picks
 * one, and next passes the age id and that area's areas_id, both as strings, to
 * EvaluationStartActivity. When that screen returns RESULT_CODE_EVALUATION_FINISH, this screen
 * sets the same result code and finishes. EvaluationAgeActivity then sees the code and closes as
 * well, so the whole chain unwinds.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.content.Intent
import android.view.View
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.ExamArea
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.openActivityForResult
import com.bellavan.zhimeinurseries.utils.resToString
import kotlinx.android.synthetic.main.act_evaluation_area.*

class EvaluationAreaActivity : BaseNetworkActivity() {
    override val title: String = R.string.evaluation.resToString()
    override val layoutId: Int = R.layout.act_evaluation_area
    // -1 means no area chosen; 0..4 index both the tiles and mSelectorData.
    private var mSelectIndex: Int = -1
    private var mSelectAgeId: Int = -1
    private lateinit var mSelectorData: List<ExamArea>

    override fun begin() {
        // Defaults to 0 when the extra is absent, which is a different value from the field's -1
        // initial value.
        mSelectAgeId = intent.getIntExtra(C.Key.KEY_SELECT_AGE_ID, 0)
        // The non-null assertion throws if the area list extra is missing, so this screen cannot
        // be opened without it.
        mSelectorData = intent.getParcelableArrayListExtra<ExamArea>(C.Key.KEY_SELECT_AREA_DATA)!!
        // The list must hold at least five areas, because indexes 0 to 4 are read without checks.
        tvEvaluation_area_title_0.text = mSelectorData[0].title
        tvEvaluation_area_subTitle_0.text = mSelectorData[0].en_title
        tvEvaluation_area_title_1.text = mSelectorData[1].title
        tvEvaluation_area_subTitle_1.text = mSelectorData[1].en_title
        tvEvaluation_area_title_2.text = mSelectorData[2].title
        tvEvaluation_area_subTitle_2.text = mSelectorData[2].en_title
        tvEvaluation_area_title_3.text = mSelectorData[3].title
        tvEvaluation_area_subTitle_3.text = mSelectorData[3].en_title
        tvEvaluation_area_title_4.text = mSelectorData[4].title
        tvEvaluation_area_subTitle_4.text = mSelectorData[4].en_title

        // The first tile spans the width left after a 30f margin with a 345:120 ratio, so a width
        // of 345 gives a height of 120.
        val wideWidth = ScreenUtils.viewWidthOfMarginScreen(30f)
        val wideHeight = wideWidth.times(120).div(345)
        ivEvaluation_area_0.layoutParams?.let {
            it.width = wideWidth
            it.height = wideHeight
        }
        // The other four tiles each take half the width left after a 40f margin with a 167:120
        // ratio, so a width of 167 gives a height of 120.
        val tileWidth = ScreenUtils.viewWidthOfMarginScreen(40f).div(2)
        // Integer division truncates, so a tile width of 200 gives 24000 / 167 = 143.
        val tileHeight = tileWidth.times(120).div(167)
        ivEvaluation_area_1.layoutParams?.let {
            it.width = tileWidth
            it.height = tileHeight
        }
        ivEvaluation_area_2.layoutParams?.let {
            it.width = tileWidth
            it.height = tileHeight
        }
        ivEvaluation_area_3.layoutParams?.let {
            it.width = tileWidth
            it.height = tileHeight
        }
        ivEvaluation_area_4.layoutParams?.let {
            it.width = tileWidth
            it.height = tileHeight
        }
    }

    // onViewClicked dispatches on the ids of exactly these six views.
    override fun setViewListener(): List<View> {
        return listOf(
                ivEvaluation_area_0, ivEvaluation_area_1, ivEvaluation_area_2, ivEvaluation_area_3,
                ivEvaluation_area_4, tvEvaluation_area_nextStep
        )
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.ivEvaluation_area_0 -> selectArea(0)
            R.id.ivEvaluation_area_1 -> selectArea(1)
            R.id.ivEvaluation_area_2 -> selectArea(2)
            R.id.ivEvaluation_area_3 -> selectArea(3)
            R.id.ivEvaluation_area_4 -> selectArea(4)
            R.id.tvEvaluation_area_nextStep -> jumpToEvaluationStartActivity()
        }
    }

    private fun jumpToEvaluationStartActivity() {
        if (mSelectIndex == -1) {
            AppToast.toast(R.string.please_select_study_area_tip.resToString())
            return
        }
        // Both ids go out as strings, while the age id came into this screen as an Int extra.
        this.openActivityForResult(1, EvaluationStartActivity::class.java,
                C.Key.KEY_SELECT_AGE_ID to mSelectAgeId.toString(),
                C.Key.KEY_SELECT_AREA_ID to mSelectorData[mSelectIndex].areas_id.toString()
        )
    }

    private fun selectArea(index: Int) {
        // Re-tapping the selected area is ignored, so the selection can only move to another tile.
        if (mSelectIndex == index) {
            // no deal with
        } else {
            mSelectIndex = index
            ivEvaluation_area_0_select.visibility =
                if (mSelectIndex == 0) View.VISIBLE else View.GONE
            ivEvaluation_area_1_select.visibility =
                if (mSelectIndex == 1) View.VISIBLE else View.GONE
            ivEvaluation_area_2_select.visibility =
                if (mSelectIndex == 2) View.VISIBLE else View.GONE
            ivEvaluation_area_3_select.visibility =
                if (mSelectIndex == 3) View.VISIBLE else View.GONE
            ivEvaluation_area_4_select.visibility =
                if (mSelectIndex == 4) View.VISIBLE else View.GONE
        }
    }

    // The request code is not checked, so any child result carrying the finish code closes this
    // screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == C.Code.RESULT_CODE_EVALUATION_FINISH) {
            // Sets the same code this screen received, so the caller's onActivityResult also sees
            // RESULT_CODE_EVALUATION_FINISH and finishes.
            setResult(resultCode)
            finish()
        }
    }
}
