package com.bellavan.zhimeinurseries.page.tab.shop

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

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
