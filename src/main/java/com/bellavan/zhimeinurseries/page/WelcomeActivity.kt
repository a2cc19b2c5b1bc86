/*
 * Acts as a splash screen that gates entry on the user accepting the user agreement. begin checks
 * the stored acceptance flag and either goes straight to into or shows the privacy dialog, whose
 * accept callback saves the flag before calling into. into waits two seconds, then opens the main
 * page or the login page depending on login state, and closes this screen.
 */
package com.bellavan.zhimeinurseries.page

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.custom_view.dialog.PrivacyDialog
import com.bellavan.zhimeinurseries.page.base.BaseActivity
import com.bellavan.zhimeinurseries.page.tab.mine.LoginActivity
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.justOpenPage
import com.bellavan.zhimeinurseries.utils.openH5WithUrl
import com.bellavan.zhimeinurseries.utils.postDelayed
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager

class WelcomeActivity : BaseActivity() {
    override val title: String = ""
    override val layoutId: Int = R.layout.act_welcome

    //用户协议提示框
    private val privacyDialog: PrivacyDialog by lazy {
        // Built lazily, so the dialog is only created when acceptance has not been stored;
        // declining closes this screen.
        PrivacyDialog(this, object : PrivacyDialog.OnPrivacyListener {
            override fun disagree() {
                finish()
            }

            override fun sure() {
                // The flag is saved before navigating so that the next launch skips the dialog.
                UserManager.putUserProtocol(true)
                into()
            }

            override fun agreementUser() {
                openH5WithUrl(this@WelcomeActivity, C.H5.REGISTER_AGREEMENTS, resToString(R.string.user_agreement))
            }

            override fun agreementPrivate() {
                openH5WithUrl(this@WelcomeActivity, C.H5.PRIVATE_POLICY, resToString(R.string.private_agreement))
            }
        })
    }

    override fun begin() {
        // Only a stored true skips the dialog.
        if(UserManager.getUserProtocol() == true) {
            into()
        }else {
            //未同意过用户协议，则显示对话框
            privacyDialog.show()
        }
    }

    fun into () {
        //跳转页面
        postDelayed({
            if (UserManager.isLogin()) {
                logger.d("user is login")
                justOpenPage(MainActivity::class.java)
            } else {
                justOpenPage(LoginActivity::class.java)
                logger.w("user is not login")
            }
            // Finishing after starting the next page removes this screen, so Back does not return
            // to it.
            finish()
        }, 2000)
    }
}
