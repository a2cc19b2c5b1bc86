/*
 * Checks the collection page against seeded shop state, opening it with collection type "1" (the
 * course tab) and then switching to goods. For each tab it waits for the adapter rows' entity ids,
 * reads the first row's text views, taps the row to check which detail page starts, and deletes
 * the row to check the list the adapter holds afterwards.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.page.tab.mine.adapter.CollectionGoodsAdapter
import com.bellavan.zhimeinurseries.page.tab.shop.CourseDetailActivity
import com.bellavan.zhimeinurseries.page.tab.shop.GoodsDetailActivity
import com.bellavan.zhimeinurseries.page.tab.shop.shopState
import com.bellavan.zhimeinurseries.page.tab.shop.start
import com.bellavan.zhimeinurseries.tapOn
import com.bellavan.zhimeinurseries.page.tab.shop.tapRow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyCollectionActivityTest {
    private lateinit var page: MyCollectionActivity
    private val list get() = page.findViewById<RecyclerView>(R.id.recyclerCollection)
    /**
     * The adapter's data, so waits compare with what the adapter holds rather than what is drawn.
     */
    private val rows get() = (list.adapter as CollectionGoodsAdapter).data

    /**
     * Reads the given text views of row 0. It fails with a null error if that row has not been
     * laid out yet.
     */
    private fun firstRow(vararg ids: Int) = ids.map { list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(it).text.toString() }

    /** Deletes (un-collects) the first row. */
    private fun deleteFirst(left: List<Int>) {
        list.tapRow(0, R.id.tvItem_collection_delete)
        waitForToast("已取消收藏")
        // After the toast, the adapter must hold exactly the remaining ids, in order.
        assertEquals(left, rows.map { it.entity_id })
    }

    @Test
    fun theCourseAndGoodsTabsOpenTheirItemsAndDeleteUncollectsThem() {
        TestBackend.reset()
        TestBackend.logIn()
        // Adds course 201 to the seeded parent's collection. The wait below expects it before 202,
        // the latest collected first.
        shopState.collectedCourses.getValue("13800000000").add(201)
        // Goods 102 collected under another phone do not appear in this parent's goods list, yet
        // the first row is expected to read "2人收藏".
        shopState.collectedGoods["13900000000"] = mutableListOf(102)
        page = start(MyCollectionActivity::class.java, "key_collection_type" to "1")

        // The latest collected first.
        waitFor { rows.map { it.entity_id } == listOf(201, 202) }
        assertEquals(listOf("亲子音乐启蒙课", "¥199.00", "1人收藏"), firstRow(R.id.tvItem_collection_name, R.id.tvItem_collection_price, R.id.tvItem_collection_num))
        list.tapRow(0, R.id.consItem_collection_content)
        assertEquals(CourseDetailActivity::class.java.name to mapOf("key_course_id" to "201"), started(page))
        deleteFirst(listOf(202))

        page.tapOn(R.id.tvCollection_goods)
        waitFor { rows.map { it.entity_id } == listOf(102) }
        assertEquals(listOf("恐龙百科立体书", "2人收藏"), firstRow(R.id.tvItem_collection_name, R.id.tvItem_collection_num))
        list.tapRow(0, R.id.consItem_collection_content)
        assertEquals(GoodsDetailActivity::class.java.name to mapOf("key_goods_id" to "102"), started(page))
        deleteFirst(emptyList())
    }
}
