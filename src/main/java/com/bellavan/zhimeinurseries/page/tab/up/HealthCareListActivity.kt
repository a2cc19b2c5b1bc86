/*
 * Shows a list of health-care guidance entries in one of two categories, feeding ("1") or today
 * ("2"), each in a current or a history mode. Every tab and history-button click goes through
 * changeInstructionType, which records the category and mode, restyles the tabs and refetches.
 * Picking a date in the dialog also refetches. getHealthCareList builds signed request parameters
 * from the shared state (mInstructionType, mIsHistory, mPage and the date label) and fills the
 * adapter with the response list. Tapping a row opens HealthCareDetailActivity with that row's
 * health_msg_id.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.view.View
import com.bellavan.datepicker.CustomDatePicker
import com.bellavan.datepicker.DateFormatUtils
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.HealthCareListResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.up.adapter.UpHealthCareAdapter
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.DateTimeUtils
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import kotlinx.android.synthetic.main.act_health_care.*

/**
 * 健康护理页面
 */
class HealthCareListActivity : BaseNetworkActivity(), CustomDatePicker.Callback {

    override val title: String = resToString(R.string.health_care)

    override val layoutId: Int
            get() = R.layout.act_health_care

    /**
     * 喂养指导
     */
    private val INSTRUCTION_FEED = "1"

    /**
     * 今日指导
     */
    private val INSTRUCTION_TODAY = "2"

    /**
     * type 是今日指导还是喂养指导
     */
    private var mInstructionType = ""

    /**
     * 是否查看历史
     */
    private var mIsHistory = false

    /**
     * page -- 页码
     */
    private var mPage = 1

    /**
     * 中间列表展示视图
     */
    private val mHealthCareAdapter by lazy { UpHealthCareAdapter() }

    /**
     * 日期选择器
     */
    private val mDatePicker by lazy {
        // Created on first use; the selectable range runs from 1990-01-01 up to the moment the
        // picker is built.
        CustomDatePicker(
                this,
                this,
                DateFormatUtils.str2Long("1990-01-01", false),
                System.currentTimeMillis()
        ).apply {
            setCanShowAnim(false)
            setCanShowPreciseTime(false)
            setCancelable(false)
            setScrollLoop(false)
        }
    }

    override fun begin() {
        // 页面初始化
        recyclerHealthCare.setLinearLayoutManager()
        recyclerHealthCare.adapter = mHealthCareAdapter
        mHealthCareAdapter.setEmptyView(true)
        // 默认选到当前日期
        tvHealthCare_date.text = DateTimeUtils.normalNowDate()
        // mInstructionType starts empty, so this first call gets past the no-change guard and
        // triggers the initial fetch in feeding mode.
        changeInstructionType(INSTRUCTION_FEED, false)
    }

    override fun setViewListener(): List<View> {
        mHealthCareAdapter.setOnItemClickListener { adapter, _, position ->
            if (position < adapter.data.size) {
                openActivity(
                        this,
                        HealthCareDetailActivity::class.java,
                        C.Key.KEY_HEALTH_MSG_ID to mHealthCareAdapter.data[position].health_msg_id.toString()
                )
            }
        }

        // These are the views whose ids onViewClicked handles.
        return listOf(
                tvHealthCare_feed,
                tvHealthCare_today,
                tvHealthCare_history,
                tvHealthCare_todayHistory,
                tvHealthCare_feedHistory,
                tvHealthCare_date
        )
    }

    override fun onViewClicked(viewId: Int) {
        // The history tab keeps the current category and only switches to history mode. The two
        // history buttons set the category while staying in history mode. The date label's current
        // text is the picker's starting value.
        when (viewId) {

            // 喂养指导
            R.id.tvHealthCare_feed -> changeInstructionType(INSTRUCTION_FEED, false)
            // 今日指导
            R.id.tvHealthCare_today -> changeInstructionType(INSTRUCTION_TODAY, false)
            // 历史记录
            R.id.tvHealthCare_history -> changeInstructionType(mInstructionType, true)
            // 今日指导历史
            R.id.tvHealthCare_todayHistory -> changeInstructionType(INSTRUCTION_TODAY, true)
            // 喂养指导历史
            R.id.tvHealthCare_feedHistory -> changeInstructionType(INSTRUCTION_FEED, true)
            // 显示日期选择 dialog
            R.id.tvHealthCare_date -> mDatePicker.show(tvHealthCare_date.text.toString())

        }
    }

    /**
     * 改变现在 instruction 的 type
     */
    private fun changeInstructionType(type: String, isHistory: Boolean) {
        logger.d("changeInstructionType : type = $type | mInstructionType = $mInstructionType  |  isHistory = $isHistory | mIsHistory : $mIsHistory")
        // The method returns early when nothing changes. For example, tapping feeding again while
        // already in ("1", false) neither restyles nor refetches.
        if (mInstructionType == type && mIsHistory == isHistory) return
        mIsHistory = isHistory
        mInstructionType = type
        // 改变选中的值
        val colorOrg = resources.getColor(R.color.org, null)
        val colorBlack666 = resources.getColor(R.color.black666, null)
        val colorWhite = resources.getColor(R.color.white, null)

        // The top tabs are highlighted only outside history. For example, ("2", false) colours the
        // today tab orange and shows its indicator, while the feeding tab stays grey with its
        // indicator hidden.
        tvHealthCare_today.setTextColor(if (mInstructionType == INSTRUCTION_TODAY && !mIsHistory) colorOrg else colorBlack666)
        indicatorHealthCare_today.visibility =
                if (mInstructionType == INSTRUCTION_TODAY && !mIsHistory) View.VISIBLE else View.GONE
        tvHealthCare_feed.setTextColor(if (mInstructionType == INSTRUCTION_FEED && !mIsHistory) colorOrg else colorBlack666)
        indicatorHealthCare_feed.visibility =
                if (mInstructionType == INSTRUCTION_FEED && !mIsHistory) View.VISIBLE else View.GONE
        tvHealthCare_history.setTextColor(if (mIsHistory) colorOrg else colorBlack666)
        indicatorHealthCare_history.visibility = if (mIsHistory) View.VISIBLE else View.GONE
        consHistory_type.visibility = if (mIsHistory) View.VISIBLE else View.GONE
        // The history sub-buttons are restyled only while their container is visible. When history
        // mode is off the container is hidden, so their look does not matter.
        if (mIsHistory) {
            tvHealthCare_todayHistory.setTextColor(if (mInstructionType == INSTRUCTION_TODAY) colorWhite else colorBlack666)
            tvHealthCare_todayHistory.setBackgroundResource(
                    if (mInstructionType == INSTRUCTION_TODAY) R.drawable.shape_btn_org_round_half
                    else R.drawable.stroke_btn__gray_half
            )
            tvHealthCare_feedHistory.setTextColor(if (mInstructionType == INSTRUCTION_FEED) colorWhite else colorBlack666)
            tvHealthCare_feedHistory.setBackgroundResource(
                    if (mInstructionType == INSTRUCTION_FEED) R.drawable.shape_btn_org_round_half
                    else R.drawable.stroke_btn__gray_half
            )
        }
        // 改变数据
        getHealthCareList()
    }

    // Any picked date refetches the list, but the date only reaches the request in history mode.
    override fun onTimeSelected(timestamp: Long) {
        tvHealthCare_date.text = DateFormatUtils.long2Str(timestamp, false)
        getHealthCareList()
    }

    /**
     * 获取 护理 列表
     */
    private fun getHealthCareList() {
        val timestamp = timestampPair()
        val cateId = "cate_id" to mInstructionType
        val page = "page" to mPage.toString()
        // In history mode is_old is "1" and date_time carries the label text. Otherwise is_old is
        // "0" and date_time is empty.
        val isOld = "is_old" to if (mIsHistory) "1" else "0"
        val dateTime = "date_time" to if (mIsHistory) tvHealthCare_date.text.toString() else ""
        // 签名基于其余全部参数
        val sign = signPair(mapOf(timestamp, cateId, page, isOld, dateTime))
        // A null response passes null to setList.
        requestDataApi(
                "getHealthCareList",
                arrayOf(timestamp, cateId, page, isOld, dateTime, sign),
                response = { response: HealthCareListResponse? ->
                    mHealthCareAdapter.setList(response?.list)
                }
        )
    }
}
