package com.bellavan.zhimeinurseries.page.tab.mine

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.utils.resToString
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.BackendServer
import java.time.Duration

/** Scrolls a list showing its first page to the end, so that it asks for the next. */
fun RecyclerView.scrollToEnd() {
    // BRVAH checks 50 ms after a first page whether it fills the list before it loads more.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
    scrollToPosition(adapter!!.itemCount - 1)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Scrolls a list showing its first page to the end while the seeded parent's login is refused, then taps its "retry". */
fun RecyclerView.failLoadMoreThenRetry() {
    TestBackend.server.state.accounts.parents.first { it.telephone == "13800000000" }.token = "x"
    scrollToEnd()
    waitForToast(BackendServer.NO_LOGIN)
    TestBackend.logIn()
    tap(findViewHolderForAdapterPosition(adapter!!.itemCount - 1)!!.itemView)
}

/** Answers "sure" to the TipDialog, which must ask [question]. */
fun answerTip(question: Int) {
    val dialog = ShadowDialog.getLatestDialog()
    assertEquals(question.resToString(), dialog.findViewById<TextView>(R.id.tvDialog_tip_content).text.toString())
    tap(dialog.findViewById(R.id.tvDialog_tip_sure))
}

/** The page [from] started last and its extras. */
fun started(from: Activity): Pair<String, Map<String, Any?>> = shadowOf(from).nextStartedActivity.let { intent ->
    intent.component!!.className to (intent.extras?.let { e -> e.keySet().associateWith { e.get(it) } } ?: emptyMap())
}
