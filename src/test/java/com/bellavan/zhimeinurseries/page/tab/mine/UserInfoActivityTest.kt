/*
 * Exercises the profile-editing page against the test backend. It covers loading the logged-in
 * parent's profile into the form, editing every field including a picture from the system picker,
 * saving, and the refusals that come from local checks, from the backend and from having nobody
 * logged in. The page is built only by open(), after each test has arranged login and backend
 * state, because the page reads that state while it is set up. Saved results are read through
 * parent, which looks the account up again on every access, so values the backend wrote are always
 * seen.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.custom_view.MainTabView
import com.bellavan.zhimeinurseries.custom_view.dialog.BaseFragmentDialog
import com.bellavan.zhimeinurseries.page.MainActivity
import com.bellavan.zhimeinurseries.utils.resToString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class UserInfoActivityTest {
    private val server = TestBackend.server
    /**
     * The getter runs the lookup on each access; first throws if no parent has this telephone
     * number.
     */
    private val parent get() = server.state.accounts.parents.first { it.telephone == "13800000000" }
    private lateinit var page: UserInfoActivity

    @Before
    fun reset() = TestBackend.reset()

    private fun open() {
        page = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
    }

    private fun field(id: Int) = page.findViewById<TextView>(id)

    private fun type(id: Int, text: String) = page.findViewById<EditText>(id).setText(text)

    /** Taps [rowId] and then [choiceId] in the dialog it opens. */
    private fun choose(rowId: Int, choiceId: Int) {
        tap(field(rowId))
        // last() picks the dialog fragment added most recently, because earlier dialogs can still
        // be listed in the fragment manager.
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<BaseFragmentDialog>().last()
        tap(dialog.requireView().findViewById(choiceId))
    }

    private fun save() = tap(field(R.id.tvUserInfo_modify))

    /**
     * The latest toast is read straight after the tap, without waiting, so the local checks must
     * toast synchronously.
     */
    private fun refused(message: Int) {
        save()
        assertEquals(message.resToString(), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theEditedProfileIsSavedWithItsPictureAndMineShowsIt() {
        TestBackend.logIn()
        // Tab 3 of MainActivity is opened and its view is kept, so that at the end the test can
        // see it refresh after the save.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<MainTabView>(R.id.mainTab).clickTab(3)
        val mine = main.supportFragmentManager.findFragmentByTag("3")!!.requireView()
        waitFor { mine.findViewById<TextView>(R.id.tvMine_childName).text == "小明妈妈" }
        open()
        // The form fills in from the backend asynchronously, so the test waits for the loaded
        // nickname before reading fields.
        waitFor { field(R.id.etUserInfo_childName).text.toString() == "小明妈妈" }
        assertEquals(R.string.girl.resToString(), field(R.id.tvUserInfo_childSex).text.toString())
        assertEquals("1990-05-01", field(R.id.tvUserInfo_childBirthday).text.toString())
        assertEquals(R.string.mom.resToString(), field(R.id.tvUserInfo_family).text.toString())
        assertEquals("王芳", field(R.id.etUserInfo_parentName).text.toString())
        assertEquals("13800000000", field(R.id.etUserInfo_contactWay).text.toString())

        // The system's picker answers with a content Uri.
        val picture = byteArrayOf(-119, 80, 78, 71, 1, 2, 3)
        val uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A2002")
        // Reading this Uri through the content resolver now yields the picture bytes, and the
        // upload is later compared against them.
        shadowOf(page.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(picture) }
        tap(page.findViewById(R.id.ivUserInfo_headImg))
        val picker = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // receiveResult delivers the picker's answer as if the system returned it, with the
        // content Uri as data.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        type(R.id.etUserInfo_childName, "小明")
        choose(R.id.tvUserInfo_childSex, R.id.tvDialog_sex_boy)
        assertEquals(R.string.boy.resToString(), field(R.id.tvUserInfo_childSex).text.toString())
        choose(R.id.tvUserInfo_family, R.id.tvDialog_relation_dad)
        assertEquals(R.string.dad.resToString(), field(R.id.tvUserInfo_family).text.toString())
        tap(field(R.id.tvUserInfo_childBirthday))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // updateDate takes a zero-based month, so 2 is March and the field shows 2021-03-15.
            updateDate(2021, 2, 15)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idling the main looper runs the posted date-set callback that writes the field.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2021-03-15", field(R.id.tvUserInfo_childBirthday).text.toString())
        type(R.id.etUserInfo_parentName, "李强")
        type(R.id.etUserInfo_contactWay, "13912345678")
        save()

        waitForToast("修改成功")
        assertTrue(page.isFinishing)
        with(parent) {
            // After choosing boy and dad, the stored sex and parent_relation are both "1"; the
            // address was never typed, so it keeps its loaded value.
            assertEquals(listOf("小明", "1", "2021-03-15", "李强", "1", "13912345678", "深圳市南山区科技园"),
                listOf(nickname, sex.toString(), birth, parent_name, parent_relation, contact, address))
            // head_img is the key of the stored upload, whose bytes must equal the picked picture.
            assertArrayEquals(picture, server.state.mine.uploads.getValue(head_img).bytes)
        }
        // The Mine tab opened earlier has to refresh on its own to the new name and parent line.
        waitFor { mine.findViewById<TextView>(R.id.tvMine_childName).text == "小明" }
        assertEquals("家长：李强 \t 13912345678", mine.findViewById<TextView>(R.id.tvMine_parentInfo).text.toString())
    }

    @Test
    fun anUnchangedProfileOrAMissingFieldIsRefusedWithItsToastAndNothingIsSent() {
        TestBackend.logIn()
        // An unset sex (0) and an empty relation let the sex and relation checks be reached.
        parent.sex = 0
        parent.parent_relation = ""
        open()
        waitFor { field(R.id.etUserInfo_childName).text.toString() == "小明妈妈" }

        // The first save, with nothing edited, must be refused as unchanged.
        refused(R.string.user_info_is_not_changed)
        // Changing the address first gets past the unchanged check, so each later save stops at
        // the next missing field: name, sex, relation, parent name, contact, then address.
        type(R.id.etUserInfo_homeAddress, "深圳市福田区香蜜湖")
        // A single space has to count as a missing name.
        type(R.id.etUserInfo_childName, " ")
        refused(R.string.please_input_baby_name)
        type(R.id.etUserInfo_childName, "小明")
        refused(R.string.please_select_sex)
        choose(R.id.tvUserInfo_childSex, R.id.tvDialog_sex_girl)
        refused(R.string.please_select_relation)
        choose(R.id.tvUserInfo_family, R.id.tvDialog_relation_mom)
        type(R.id.etUserInfo_parentName, "")
        refused(R.string.please_input_parent_name)
        type(R.id.etUserInfo_parentName, "王芳")
        type(R.id.etUserInfo_contactWay, "")
        refused(R.string.please_input_contact_info)
        type(R.id.etUserInfo_contactWay, "13800000000")
        type(R.id.etUserInfo_homeAddress, " ")
        refused(R.string.please_input_address)
        // The pause gives any request that was sent time to reach the backend before the check
        // that sex is still 0.
        Thread.sleep(300)
        assertEquals(0, parent.sex)
        assertFalse(page.isFinishing)
    }

    @Test
    fun aContactNumberTheBackendRefusesKeepsThePageAndItsEdits() {
        TestBackend.logIn()
        open()
        waitFor { field(R.id.etUserInfo_childName).text.toString() == "小明妈妈" }
        // This value passes the local checks but is refused by the backend, whose message is the
        // toast waited for below.
        type(R.id.etUserInfo_contactWay, "0755-1234")
        save()

        waitForToast("联系方式有误")
        assertFalse(page.isFinishing)
        assertEquals("0755-1234", field(R.id.etUserInfo_contactWay).text.toString())
        // The backend record's contact stays empty, so nothing was saved.
        assertEquals("", parent.contact)
    }

    @Test
    fun withNobodyLoggedInThePageClosesWithoutLoading() {
        // No logIn here, so the page has to refuse and finish while it is being set up.
        open()

        assertEquals(R.string.you_are_not_login.resToString(), ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }
}
