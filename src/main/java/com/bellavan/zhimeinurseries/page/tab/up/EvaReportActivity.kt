/*
 * Requests the evaluation report for today's date with a signed timestamp when the screen starts;
 * the callback is empty, so nothing from the response is shown.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.DateTimeUtils
import com.bellavan.zhimeinurseries.utils.resToString

/**
 * 能力评估报告
 */
class EvaReportActivity : BaseNetworkActivity() {

    override val title = resToString(R.string.evaluation_report)
    override val layoutId: Int = R.layout.act_evaluation_report

    override fun begin() {

        val datePair = "today_date" to (DateTimeUtils.normalNowDate())
        val timestamp = timestampPair()
        // The sign is computed from the date and timestamp pairs and is sent after them.
        val sign = signPair(mapOf(datePair, timestamp))
        requestDataApi<Any?>("getEvaluationReport",
                arrayOf(datePair, timestamp, sign),
                false,
                {}
        )
    }
}
