package com.bellavan.zhimeinurseries.page.tab.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The pages a test opens, destroyed after it so that none stays on the event bus for the next test. */
object Pages {
    private val opened = mutableListOf<ActivityController<*>>()

    fun <T : Activity> controller(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup()

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = controller(type, intent).get()

    fun closeAll() {
        opened.forEach { if (!it.get().isDestroyed) it.destroy() }
        opened.clear()
    }
}

/** A host for the home tab without the rest of MainActivity (no location client, no other tabs). */
class HostActivity : BaseNetworkActivity() {
    override val title = ""
    override val layoutId = R.layout.act_evaluation_report
    override fun begin() {}
}

/** The events posted during [block]. */
class Posted {
    val events = mutableListOf<String>()

    @Subscribe
    fun on(event: EventBean) {
        events.add(event.msg)
    }

    fun <T> during(block: () -> T): T {
        EventBus.getDefault().register(this)
        try {
            return block()
        } finally {
            EventBus.getDefault().unregister(this)
        }
    }
}

/** The intent [from] started last, checked to open [type]. */
fun started(from: Activity, type: Class<out Activity>): Intent =
    shadowOf(from).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }

/** Opens the page [from] started last, as the system would. */
fun <T : Activity> next(from: Activity, type: Class<T>): T = Pages.open(type, started(from, type))

fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

fun RecyclerView.count() = adapter?.itemCount ?: 0
fun <T : View> RecyclerView.row(position: Int, id: Int): T = findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
fun RecyclerView.text(position: Int, id: Int) = row<TextView>(position, id).text.toString()
fun RecyclerView.tapRow(position: Int) = tap(findViewHolderForAdapterPosition(position)!!.itemView)
