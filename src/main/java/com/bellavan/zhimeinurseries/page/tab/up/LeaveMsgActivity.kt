/*
 * Lets a logged-in user submit a message in one of two categories. A header toggles a dropdown
 * that is 40dp when collapsed and 120dp when expanded with both options shown. Picking an option
 * greys the other one, stores its label in mSelectType and collapses the dropdown. submit maps the
 * stored label to cate_id 1 or 2 and checks that both a category and non-blank content are
 * present. It then sends a signed submitInstruction request; a non-null result is shown as a
 * toast, the screen closes and a submit_instruction event is sent.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.view.View
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.checkLogin
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.bellavan.zhimeinurseries.utils.toColor
import kotlinx.android.synthetic.main.act_leave_msg.*

/**
 * 留言 页面
 */
class LeaveMsgActivity : BaseNetworkActivity() {

    override val title: String = resToString(R.string.leave_msg_online)

    override val layoutId: Int
        get() = R.layout.act_leave_msg

    /**
     * 选择类型状态，是否打开 -- 默认关闭
     */
    private var isOpen = false

    /**
     * 选择的类型
     */
    private var mSelectType = ""

    override fun begin() {
        // 需要登录
        checkLogin()
    }

    override fun setViewListener(): List<View> {
        return listOf(
                tvLeaveMsg_selectType,
                tvLeaveMsg_dietInstruction,
                tvLeaveMsg_todayInstruction,
                tvLeaveMsg_submit
        )
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            // 打开/关闭 选择
            R.id.tvLeaveMsg_selectType -> openOrCloseSelectType()
            // 选择类型
            R.id.tvLeaveMsg_dietInstruction -> {
                tvLeaveMsg_todayInstruction.setTextColor(toColor(R.color.black999))
                selectType(tvLeaveMsg_dietInstruction)
            }
            // 选择类型
            R.id.tvLeaveMsg_todayInstruction -> {
                tvLeaveMsg_dietInstruction.setTextColor(toColor(R.color.black999))
                selectType(tvLeaveMsg_todayInstruction)
            }
            // 提交
            R.id.tvLeaveMsg_submit -> submit()

        }
    }

    /**
     * 打开或者关闭选择类型列表
     */
    private fun openOrCloseSelectType() {
        // Each call flips the state, so open and close calls must alternate with actual clicks to
        // keep the arrow and the height in sync.
        isOpen = !isOpen
        if (isOpen) {
            // The header shows the prompt while the list is open. On close it is replaced only if
            // a type has been chosen, so before any choice the prompt stays.
            tvLeaveMsg_selectType.text = resToString(R.string.please_select_leave_msg_type)
            // The new height is written straight into the existing layout params.
            relLeaveMsg_type.layoutParams.height = ScreenUtils.dip2px(120f)
            ivLeaveMsg_selectType.rotation = 180f
            tvLeaveMsg_dietInstruction.visibility = View.VISIBLE
            tvLeaveMsg_todayInstruction.visibility = View.VISIBLE
        } else {
            if (mSelectType.isNotBlank()) {
                tvLeaveMsg_selectType.text = mSelectType
            }
            relLeaveMsg_type.layoutParams.height = ScreenUtils.dip2px(40f)
            ivLeaveMsg_selectType.rotation = 0f
            tvLeaveMsg_dietInstruction.visibility = View.GONE
            tvLeaveMsg_todayInstruction.visibility = View.GONE
        }
    }

    /**
     * 选择类型
     */
    private fun selectType(selectTypeTextView: TextView) {
        selectTypeTextView.setTextColor(toColor(R.color.black333))
        mSelectType = selectTypeTextView.text.toString()
        tvLeaveMsg_selectType.text = mSelectType
        // The options are only visible while the list is open, so this toggle collapses it.
        openOrCloseSelectType()
    }

    private fun submit() {
        // The label decides the category. Empty gives 0, meaning nothing chosen; the diet option's
        // text gives 1; any other label, in practice the today option, gives 2.
        val cateId = when (mSelectType) {
            "" -> 0
            tvLeaveMsg_dietInstruction.text.toString() -> 1
            else -> 2
        }
        // The category is checked before the content, so with both missing only the category
        // prompt is shown.
        if (cateId == 0) {
            AppToast.toast(resToString(R.string.please_select_leave_msg_type))
            return
        }
        val content = etLeaveMsg_content.text.toString()
        if (content.isBlank()) {
            AppToast.toast(resToString(R.string.leave_msg_hint))
            return
        }
        val timestamp = timestampPair()
        val cateIdPair = "cate_id" to cateId.toString()
        val contentPair = "content" to content
        // 签名基于其余全部参数
        val sign = signPair(mapOf(timestamp, cateIdPair, contentPair))
        // If the result is null, nothing is shown and the screen stays open.
        requestApi(
                "submitInstruction",
                arrayOf(timestamp, cateIdPair, contentPair, sign),
                response = { result: String? ->
                    result?.also { msg ->
                        AppToast.toast(msg)
                        finish()
                        EventBean("submit_instruction").sendEvent()
                    }
                }
        )
    }
}
