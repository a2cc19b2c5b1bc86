/*
 * Covers the SMS login page, which is freshly reset and opened before each test, so every test
 * starts logged out. Requesting a code checks the mobile number on the device, then the server
 * stores a six-digit code and the button counts down. Logging in checks the code's length and the
 * agreement box before asking the server; on success the token lands in UserManager, MainActivity
 * is started and the login page finishes. Account login skips all of this and opens MainActivity
 * with nobody logged in.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.page.MainActivity
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import com.bellavan.zhimeinurseries.utils.resToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = TestBackend.server
    private lateinit var page: LoginActivity

    @Before
    fun open() {
        TestBackend.reset()
        page = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun view(id: Int) = page.findViewById<TextView>(id)

    private fun typeMobile(mobile: String) = page.findViewById<EditText>(R.id.etLogin_mobile).setText(mobile)

    private fun requestCode(mobile: String) {
        typeMobile(mobile)
        tap(view(R.id.tvLogin_getVerifyCode))
    }

    @Test
    fun smsCodeIsIssuedForAGoodMobileAndTheButtonCountsDown() {
        requestCode("13912345678")
        // The toast names the number the code was sent to.
        waitForToast("验证码已发送至13912345678")

        // The code the server issued is readable from its state, six digits long.
        assertTrue(server.state.accounts.smsCodes["13912345678"]!!.matches(Regex("\\d{6}")))
        // The countdown starts from 59 once the code has been sent.
        waitFor { view(R.id.tvLogin_getVerifyCode).text == R.string._recapture.resToString("59") }
    }

    @Test
    fun badMobilesAreRefusedWithTheirOwnMessageAndSendNothing() {
        // Empty, ten digits, and eleven digits starting with 2: each toast is checked at once, so
        // these checks run before any request.
        for ((mobile, message) in listOf("" to R.string.please_input_mobile, "1391234567" to R.string.mobile_length_error, "23912345678" to R.string.mobile_format_error)) {
            requestCode(mobile)
            assertEquals(message.resToString(), ShadowToast.getTextOfLatestToast())
        }
        // Gives any request sent by mistake time to reach the server before checking that no code
        // was stored.
        Thread.sleep(300)
        assertTrue(server.state.accounts.smsCodes.isEmpty())
    }

    @Test
    fun theRightCodeLogsInAndOpensMain() {
        requestCode("13912345678")
        waitFor { server.state.accounts.smsCodes.containsKey("13912345678") }
        // The code is copied from the server so the test does not depend on which digits it chose.
        page.findViewById<EditText>(R.id.etLogin_verifyCode).setText(server.state.accounts.smsCodes["13912345678"])
        page.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        tap(view(R.id.tvLogin_login))

        waitForToast(R.string.login_success.resToString())
        val parent = server.state.accounts.parents.first { it.telephone == "13912345678" }
        assertEquals(parent.token, UserManager.getUserToken())
        assertTrue(UserManager.isLogin())
        assertEquals(MainActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aFatherIsStoredAsAMan() {
        // Sex 1 on the server side must be stored locally as "man".
        server.state.accounts.parents.first { it.telephone == "13800000000" }.sex = 1
        // Seeding the code directly skips the request step.
        server.state.accounts.smsCodes["13800000000"] = "123456"
        typeMobile("13800000000")
        page.findViewById<EditText>(R.id.etLogin_verifyCode).setText("123456")
        page.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        tap(view(R.id.tvLogin_login))

        waitForToast(R.string.login_success.resToString())
        assertEquals("man", UserManager.getUserSex())
    }

    @Test
    fun loginIsRefusedWithoutAGoodCodeOrTheAgreement() {
        typeMobile("13912345678")
        val code = page.findViewById<EditText>(R.id.etLogin_verifyCode)
        val agreement = page.findViewById<CheckBox>(R.id.cb_agreement)
        // An empty code, a five-digit code, and a good-length code with the agreement unticked are
        // each refused with their own toast.
        for ((typed, ticked, message) in listOf(
            Triple("", true, R.string.please_input_verify_code.resToString()),
            Triple("12345", true, R.string.verify_code_length_error.resToString()),
            Triple("123456", false, R.string.please_check.resToString())
        )) {
            code.setText(typed)
            agreement.isChecked = ticked
            tap(view(R.id.tvLogin_login))
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        agreement.isChecked = true
        // The server holds a different code from the typed 123456, so the request goes out but the
        // server refuses it.
        server.state.accounts.smsCodes["13912345678"] = "654321"
        tap(view(R.id.tvLogin_login))

        waitForToast("验证码错误")
        assertFalse(UserManager.isLogin())
        // A refused login starts no page.
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun accountLoginOpensMainWithNobodyLoggedIn() {
        tap(view(R.id.tvLogin_accountLogin))

        assertEquals(MainActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertFalse(UserManager.isLogin())
        assertTrue(page.isFinishing)
    }
}
