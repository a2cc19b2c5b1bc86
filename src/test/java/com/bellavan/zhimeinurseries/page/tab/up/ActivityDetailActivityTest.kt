/*
 * Opens ActivityDetailActivity with an activity id extra and checks the details the backend's up
 * state gives it, or the refusal for an unknown id. Neither test logs in. text reads a TextView,
 * which stays blank until the load fills it.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityDetailActivityTest {
    @Before
    fun reset() = TestBackend.reset()

    private fun open(id: String) =
        Robolectric.buildActivity(ActivityDetailActivity::class.java, Intent().putExtra("key_activity_id", id)).setup().get()

    private fun server() = TestBackend.server.state.up

    private fun ActivityDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theArticleShowsItsTitlesTextAndPictures() {
        val page = open("11")
        // The title is filled by an asynchronous load.
        waitFor { page.text(R.id.tvActivityDetail_title).isNotEmpty() }

        assertEquals("秋季亲子运动会圆满结束", page.text(R.id.tvActivityDetail_title))
        assertEquals("小一班获得团体第二名", page.text(R.id.tvActivityDetail_subTitle))
        // Compared with the backend's own article text.
        assertEquals(server().activities.first { it.activity_id == 11 }.article_content, page.text(R.id.tvActivityDetail_content))
        // The blank picture entry is left out.
        assertEquals(
            listOf("http://127.0.0.1/img/activity_sports_1.png", "http://127.0.0.1/img/activity_sports_2.png"),
            (page.findViewById<RecyclerView>(R.id.recyclerActivityDetail).adapter as BaseQuickAdapter<*, *>).data
        )
    }

    @Test
    fun anUnknownActivityIsRefused() {
        // Id 99 is not one of the backend's activities.
        val page = open("99")
        waitForToast("活动不存在")
        // The refused load leaves the title empty.
        assertEquals("", page.text(R.id.tvActivityDetail_title))
    }
}
