/*
 * Logs a user in with a mobile number and an SMS code. The code button sends a request only when
 * no countdown is running and the number passes checkMobile. A non-null reply is toasted and
 * starts a 60-second countdown that relabels the button on each tick. Login runs the mobile, code
 * and agreement checks in order, stopping at the first failure, then saves the response and opens
 * MainActivity.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.content.Intent
import android.view.View

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.LoginResponse
import com.bellavan.zhimeinurseries.page.MainActivity
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.CountDownUtils
import com.bellavan.zhimeinurseries.utils.encryptByPublic
import com.bellavan.zhimeinurseries.utils.openH5WithUrl
import com.bellavan.zhimeinurseries.utils.resToString
import kotlinx.android.synthetic.main.act_login.*

class LoginActivity : BaseNetworkActivity() {
    // 60 * 1000 gives 60000 milliseconds, so with the 1000 ms tick below the countdown lasts 60
    // seconds.
    private val totalCount = 60 * 1000L
    override val title: String = ""
    override val layoutId: Int = R.layout.act_login

    // Created lazily on first use. If no code was ever requested, the stop call in onDestroy is
    // what creates it.
    private val countDownUtils by lazy {
        CountDownUtils(totalCount, 1000L, { count ->
            logger.d(count.toString())
            // A count of 0 restores the original label, and any other count shows the recapture
            // text with the number filled in.
            tvLogin_getVerifyCode.text = if (count == 0L) {
                resToString(R.string.get_verify_code)
            } else {
                resToString(R.string._recapture, count.toString())
            }
        })
    }

    override fun begin() {

    }

    override fun setViewListener(): List<View> {
        return arrayListOf(tvLogin_getVerifyCode, tvLogin_login, tvLogin_accountLogin, tvLogin_agreement_user,tvLogin_agreement_private)
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            // isFinished is checked first, so taps during a running countdown are ignored
            // silently, without the mobile toasts.
            R.id.tvLogin_getVerifyCode -> if (countDownUtils.isFinished && checkMobile()) getVerifyCode()
            R.id.tvLogin_login -> if (checkLoginCondition()) doLogin()
            R.id.tvLogin_accountLogin -> {
                // The account-login button opens MainActivity without logging in and closes this
                // screen.
                startActivity(Intent(this,MainActivity::class.java))
                finish()
            }
            R.id.tvLogin_agreement_user -> openH5WithUrl(this, C.H5.REGISTER_AGREEMENTS, resToString(R.string.user_agreement))
            R.id.tvLogin_agreement_private -> openH5WithUrl(this, C.H5.PRIVATE_POLICY, resToString(R.string.private_agreement))
        }
    }

    // Returns false after toasting the first rule that fails. For example, "1381234567" has only
    // 10 characters and gets the length error, while "23812345678" has 11 but fails the leading-1
    // rule.
    private fun checkMobile() = run {
        val mobile = etLogin_mobile.text.toString()
        when {
            mobile.isBlank() -> {
                AppToast.toast(resToString(R.string.please_input_mobile))
                false
            }
            mobile.length != 11 -> {
                AppToast.toast(resToString(R.string.mobile_length_error))
                false
            }
            !mobile.startsWith("1") -> {
                AppToast.toast(resToString(R.string.mobile_format_error))
                false
            }
            else -> true
        }
    }

    private fun checkVerifyCode() = run {
        val verifyCode = etLogin_verifyCode.text.toString()
        when {
            verifyCode.isBlank() -> {
                AppToast.toast(resToString(R.string.please_input_verify_code))
                false
            }
            // Only the length is checked, so any 6 characters pass here, digits or not.
            verifyCode.length != 6 -> {
                AppToast.toast(resToString(R.string.verify_code_length_error))
                false
            }
            else -> true
        }
    }

    /**
     * 用户协议
     */
    private fun checkUserProtocol() = run {
        // Login is blocked until the agreement box is ticked, with a toast asking the user to tick
        // it.
        if (cb_agreement.isChecked) {
            true
        } else {
            AppToast.toast(resToString(R.string.please_check))
            false
        }
    }

    /**
     * 检查登录条件
     */
    private fun checkLoginCondition() = checkMobile() && checkVerifyCode() && checkUserProtocol()

    /**
     * 获取验证码
     */
    private fun getVerifyCode() {
        val mobile = etLogin_mobile.text.toString()
        // The encrypted value of a fixed prefix plus the mobile is sent as sms_key next to the
        // plain number.
        val encryptCode = ("zhimei1" + mobile).encryptByPublic()
        requestApi(
            methodName = "getVerifyCode",
            params = arrayOf("telephone" to mobile, "sms_type" to "1", "sms_key" to encryptCode),
            response = { response: String? ->
                if (response != null) {
                    // The countdown starts only after a non-null reply, so a failed request leaves
                    // the button available at once.
                    AppToast.toast(response)
                    countDownUtils.begin()
                }
            }
        )
    }

    /**
     * 执行登录
     */
    private fun doLogin() {
        requestDataApi(
            methodName = "login",
            params = arrayOf("telephone" to etLogin_mobile.text.toString(), "sms_code" to etLogin_verifyCode.text.toString()),
            response = { response: LoginResponse? ->
                if (response != null) {
                    // The login data is saved before MainActivity opens, so that screen starts
                    // after the save has been made.
                    response.saveToLocal()
                    AppToast.toast(resToString(R.string.login_success))
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the countdown keeps its tick callback from updating the button after the screen
        // is destroyed.
        countDownUtils.stop()
    }
}
