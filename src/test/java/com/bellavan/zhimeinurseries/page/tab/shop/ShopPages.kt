package com.bellavan.zhimeinurseries.page.tab.shop

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.tapOn
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The shop's backend state. */
val shopState get() = TestBackend.server.state.shop

/** Builds [page] with String or Parcelable [extras], as the pages that open it hand them. */
fun <T : Activity> start(page: Class<T>, vararg extras: Pair<String, Any>): T =
    Robolectric.buildActivity(page, Intent(RuntimeEnvironment.getApplication(), page).apply {
        extras.forEach { (key, value) -> if (value is String) putExtra(key, value) else putExtra(key, value as Parcelable) }
    }).setup().get()

/** Taps row [row] of the list, or its view [id]. */
fun RecyclerView.tapRow(row: Int, id: Int = View.NO_ID) {
    waitFor { findViewHolderForAdapterPosition(row) != null }
    findViewHolderForAdapterPosition(row)!!.itemView.let { tap(if (id == View.NO_ID) it else it.findViewById(id)) }
}

/** Fills the sign-up form (the birthday through the date picker) and taps "sure". */
fun SignUpCourseActivity.fill(name: String, birthday: Boolean, contact: String) {
    findViewById<EditText>(R.id.etSignUpCourse_babyName).setText(name)
    if (birthday) {
        tapOn(R.id.tvSignUpCourse_babyBirDay)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2021, 4, 20) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    findViewById<EditText>(R.id.etSignUpCourse_contactWay).setText(contact)
    tapOn(R.id.tvSignUpCourse_sure)
}
