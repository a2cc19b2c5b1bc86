/*
 * Receives WeChat payment callbacks. The shared WeChat API object on the app instance parses the
 * launch intent and calls onReq or onResp here. A response becomes a "pay_wx_success" event, or a
 * "pay_wx_fail" event carrying a message. The activity then closes. A new intent delivered to a
 * running instance goes through the same dispatch.
 */
package com.bellavan.zhimeinurseries.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bellavan.zhimeinurseries.MyApp
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.utils.Logger
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.bellavan.zhimeinurseries.utils.toJSON
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 描述：微信支付回调.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private val log = Logger.get(javaClass.name)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log.w("onCreate : ")
        // Errors from handleIntent are only printed here. The activity then stays open, since only
        // onResp calls finish().
        try {
            // 处理微信返回的类型
            MyApp.instance.wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        log.w("onNewIntent")
        // Updating the stored intent keeps getIntent() consistent with the intent just handled.
        // This call is not wrapped in a try block.
        setIntent(intent)
        MyApp.instance.wxApi.handleIntent(intent, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        log.w("onDestroy")
    }

    override fun onReq(p0: BaseReq?) {
        log.w("onReq : ${p0.toJSON()}")
    }

    override fun onResp(p0: BaseResp?) {
        log.w("onResp : ${p0.toJSON()}")
        if (p0 != null) {
            if (p0.errCode == BaseResp.ErrCode.ERR_OK) {
                // 支付成功
                sendEvent(EventBean("pay_wx_success"))
            } else {
                // User cancellation yields localized text from R.string.cancel_pay rather than the
                // "NAME(code) : errStr" form, so that message carries no code. Every other code
                // keeps its number, with unlisted codes reported under UNKNOWN.
                val msg = when (p0.errCode) {
                    BaseResp.ErrCode.ERR_USER_CANCEL -> resToString(R.string.cancel_pay) //取消支付
                    BaseResp.ErrCode.ERR_COMM -> "ERR_COMM(${p0.errCode}) : ${p0.errStr}" //一般错误
                    BaseResp.ErrCode.ERR_SENT_FAILED -> "ERR_SENT_FAILED(${p0.errCode}) : ${p0.errStr}"
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> "ERR_AUTH_DENIED(${p0.errCode}) : ${p0.errStr}"
                    BaseResp.ErrCode.ERR_UNSUPPORT -> "ERR_UNSUPPORT(${p0.errCode}) : ${p0.errStr}"
                    BaseResp.ErrCode.ERR_BAN -> "ERR_BAN(${p0.errCode}) : ${p0.errStr}"
                    else -> "UNKNOWN(${p0.errCode}) : ${p0.errStr}"
                }
                // 支付失败
                sendEvent(EventBean("pay_wx_fail" ,msg))
            }
        }
        // Reached for every response, including null, which posts no event at all, so each onResp
        // call closes the activity.
        finish()
    }
}
