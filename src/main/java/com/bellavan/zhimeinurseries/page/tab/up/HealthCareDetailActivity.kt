/*
 * Shows one health care reminder and an optional teacher reply, fetched by message id. The id
 * comes from the launching intent, is signed together with a timestamp, and is sent to
 * getHealthCareDetail. The callback fills in the message logo, date, text and a status tag, then
 * either fills in or hides the reply block.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.HealthCareDetailResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.toJSON

/**
 * 保健提醒
 */
class HealthCareDetailActivity : BaseNetworkActivity() {

    override val title = resToString(R.string.detail)
    override val layoutId: Int = R.layout.act_health_care_detail

    override fun begin() {
        // A missing extra becomes an empty id rather than stopping the request.
        val msgIdPair = "health_msg_id" to (intent.getStringExtra(C.Key.KEY_HEALTH_MSG_ID) ?: "")
        val timestamp = timestampPair()
        // The sign covers the id and timestamp pairs, and all three are sent.
        val sign = signPair(mapOf(msgIdPair, timestamp))
        requestDataApi("getHealthCareDetail",
                arrayOf(msgIdPair, timestamp, sign),
                false,
                { response: HealthCareDetailResponse? ->

            logger.d("it : ${response.toJSON()}")
            // A null response leaves the layout as it was inflated.
            response?.apply {

                GlideUtils.simpleLoadImage(this.health_msg.logo, findViewById(R.id.ivHealthCareDetail_msg_logo))
                findViewById<TextView>(R.id.tvHealthCareDetail_msg_date).text = this.health_msg.create_time
                findViewById<TextView>(R.id.tvHealthCareDetail_msg_desc).text = this.health_msg.content
                // Status picks a label and a background together: 0 is unread, 1 is read and 2 is
                // unfinished. Any other value, negative ones included, shows finished with tag 3.
                val res = when (this.health_msg.status) {
                    0 -> resToString(R.string.unread) to R.drawable.shape_read_tag_0
                    1 -> resToString(R.string.have_read) to R.drawable.shape_read_tag_1
                    2 -> resToString(R.string.un_finish) to R.drawable.shape_read_tag_2
                    else -> resToString(R.string.have_finish) to R.drawable.shape_read_tag_3
                }
                findViewById<TextView>(R.id.tvHealthCareDetail_msg_status).text = res.first
                findViewById<TextView>(R.id.tvHealthCareDetail_msg_status).setBackgroundResource(res.second)

                // Null or blank reply content hides both the reply block and its divider.
                // Otherwise the avatar is loaded with radius 34, and the nickname, the time
                // followed by the reply label, and the reply text are filled in.
                if (this.health_msg_reply.content.isNullOrBlank()) {
                    findViewById<ConstraintLayout>(R.id.consHealthCareDetail_replay).visibility = View.GONE
                    findViewById<View>(R.id.divideHealthCareDetail).visibility = View.GONE
                } else {
                    GlideUtils.radius(this.health_msg_reply.head_img,
                            34, findViewById(R.id.ivHealthCareDetail_reply_logo), true)

                    findViewById<TextView>(R.id.tvHealthCareDetail_reply_teacher).text = this.health_msg_reply.nickname
                    findViewById<TextView>(R.id.tvHealthCareDetail_reply_time)
                            .text = "${this.health_msg_reply.create_time} ${resToString(R.string.reply)}"
                    findViewById<TextView>(R.id.tvHealthCareDetail_reply_desc).text = this.health_msg_reply.content
                }
            }
        })
    }
}
