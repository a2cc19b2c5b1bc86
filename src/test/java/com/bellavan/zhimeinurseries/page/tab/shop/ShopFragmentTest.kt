/*
 * Checks the shop tab of MainActivity: its banner, the category tabs backed by a ViewPager, and
 * the paged goods and course lists. It also checks how the lists recover from failed loads and
 * from recreation. openShopTab builds MainActivity, clicks tab 1 and keeps the fragment tagged "1"
 * as [shop]. The pager, page and list helpers reach the child fragments through the tag
 * FragmentPagerAdapter gives each page. rows waits for an adapter to hold data, then idles the
 * main looper before reading. Several tests edit shopState's categories, goods or courses so the
 * backend refuses a page or has more to page through.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.TestBackend.waitForToast
import com.bellavan.zhimeinurseries.custom_view.MainTabView
import com.bellavan.zhimeinurseries.page.MainActivity
import com.bellavan.zhimeinurseries.page.base.BaseLoadMoreAdapter
import com.bellavan.zhimeinurseries.bean.response.GoodsListBean
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.stx.xhb.androidx.XBanner
import net.lucode.hackware.magicindicator.MagicIndicator
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.Course
import server.Goods
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShopFragmentTest {
    private lateinit var main: MainActivity
    private lateinit var shop: ShopFragment
    /**
     * Kept so a test can recreate the activity.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun reset() {
        TestBackend.reset()
        TestBackend.logIn()
    }

    private fun openShopTab() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        main.findViewById<MainTabView>(R.id.mainTab).clickTab(1)
        // Clicking tab 1 adds the shop fragment under tag "1", which is read right after the
        // click.
        shop = main.supportFragmentManager.findFragmentByTag("1") as ShopFragment
    }

    /**
     * Read through [shop] each time, so after recreation it follows the restored fragment.
     */
    private val pager get() = shop.requireView().findViewById<ViewPager>(R.id.vpShop)

    /**
     * The !! fails the test if the page at [position] has not been created yet.
     */
    private fun page(position: Int) = shop.childFragmentManager.findFragmentByTag("android:switcher:${R.id.vpShop}:$position")!!

    /** The list of the pager's page [position] (the third is the courses'). */
    private fun list(position: Int): RecyclerView = page(position).requireView().findViewById(if (position == 2) R.id.recyclerJust else R.id.recyclerGoodsList)

    /** The rows of a list once they are laid out (the list checks a little later whether a page fills the screen). */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView): List<GoodsListBean> {
        waitFor { (list.adapter as BaseLoadMoreAdapter<*>).data.isNotEmpty() }
        // Idles for a second so the post-layout fill check, and any page it loads, has run before
        // the data is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return (list.adapter as BaseLoadMoreAdapter<GoodsListBean>).data
    }

    @Test
    fun shopPageShowsBannerAndOneTabPerCategoryAndOpensGoodsAndCourses() {
        openShopTab()
        val pager = shop.requireView().findViewById<ViewPager>(R.id.vpShop)
        // One page per category, three in the seed.
        waitFor { pager.adapter?.count == 3 }
        assertEquals(2, shop.requireView().findViewById<XBanner>(R.id.bannerShop).viewPager.adapter!!.count)
        val tabs = shop.requireView().findViewById<MagicIndicator>(R.id.indicatorShop).navigator
        assertEquals(listOf("绘本图书", "益智玩具", "亲子课程"), (0..2).map { (tabs.getPagerTitleView(it) as TextView).text.toString() })

        // The first match among the pager's views is the first category's list.
        val goods = pager.findViewById<RecyclerView>(R.id.recyclerGoodsList)
        assertEquals(listOf("儿童启蒙绘本（10册）", "恐龙百科立体书"), rows(goods).map { it.entity_title })
        goods.tapRow(0)
        // Tapping the first row opens goods 101.
        assertEquals("101", shadowOf(main).nextStartedActivity.getStringExtra("key_goods_id"))

        pager.currentItem = 2
        // Page 2's fragment is found by type, now that the pager has made it current.
        val courses = shop.childFragmentManager.fragments.first { it is CourseListFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerJust)
        // The seeded parent's school (15) offers two of the three courses.
        assertEquals(listOf(201, 202), rows(courses).map { it.entity_id })
        courses.tapRow(0)
        assertEquals("201", shadowOf(main).nextStartedActivity.getStringExtra("key_course_id"))
    }

    @Test
    fun goodsListLoadsTheNextPageOnScroll() {
        val state = TestBackend.server.state.shop
        // Ten more goods in category 1 share goods[1]'s skus. With its two seeded goods that makes
        // 12, so the first page holds 10 and the next page the other 2.
        repeat(10) { state.goods.add(Goods(goods_id = 300 + it, cate_id = 1, goods_name = "绘本$it", sku_list = state.goods[1].sku_list)) }
        openShopTab()
        waitFor { shop.view?.findViewById<RecyclerView>(R.id.recyclerGoodsList) != null }
        val goods = shop.requireView().findViewById<RecyclerView>(R.id.recyclerGoodsList)
        assertEquals(10, rows(goods).size)

        // Scrolling to the last row triggers the next-page load.
        goods.scrollToPosition(goods.adapter!!.itemCount - 1)
        waitFor { rows(goods).size == 12 }
        assertEquals("绘本9", rows(goods).last().entity_title)
    }

    @Test
    fun aNextPageThatFailedIsAskedForAgainByTheRetry() {
        val state = shopState
        repeat(10) { state.goods.add(Goods(goods_id = 300 + it, cate_id = 1, goods_name = "绘本$it", sku_list = state.goods[1].sku_list)) }
        // Ten courses for school 15 give the course page 12 rows, so it also needs a second page.
        repeat(10) { state.courses.add(Course(course_id = 400 + it, cate_id = 3, school_ids = listOf("15"), title = "课程$it", price = "0.00")) }
        openShopTab()
        waitFor { pager.adapter?.count == 3 }
        // Makes the pager create the course page before list(2) reads it.
        pager.currentItem = 2
        for (position in listOf(0, 2)) {
            val rows = list(position)
            assertEquals(10, rows(rows).size)
            // The category is gone for a moment: the second page is refused, and the retry (a tap on the failed row) asks for it again.
            val cate = state.categories.removeAt(position)
            rows.scrollToPosition(rows.adapter!!.itemCount - 1)
            waitFor { (rows.adapter as BaseLoadMoreAdapter<*>).loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
            state.categories.add(position, cate)
            // The category is restored before the failed footer, the last row, is tapped.
            rows.tapRow(rows.adapter!!.itemCount - 1)
            waitFor { rows(rows).size == 12 }
        }
    }

    @Test
    fun aTabWhoseFirstPageFailedLoadsWhenChosenAgainAndKeepsItsListWhenItsViewComesBack() {
        openShopTab()
        waitFor { pager.adapter?.count == 3 }
        // With category 1 removed, the toys page's first load fails.
        val toys = shopState.categories.removeAt(1)
        pager.currentItem = 1
        waitForToast("分类不存在")
        shopState.categories.add(1, toys)
        pager.currentItem = 0
        // Leaving page 1 and choosing it again loads its first page once more.
        pager.currentItem = 1
        assertEquals(listOf("木制磁力积木", "儿童拼图60片"), rows(list(1)).map { it.entity_title })

        // The pager takes a page's view down and builds it again (detach, attach): the list shows, not the loading sign.
        shop.childFragmentManager.beginTransaction().detach(page(0)).commitNow()
        shop.childFragmentManager.beginTransaction().attach(page(0)).commitNow()
        // Visible means the rebuilt view shows the kept rows and not the loading state.
        assertEquals(View.VISIBLE, list(0).visibility)
    }

    @Test
    fun theShopRestoredAfterTheActivityIsRecreatedSwitchesItsTabs() {
        openShopTab()
        // Recreated while a request's loading dialog shows, the page would restore that dialog too: wait for the loads.
        waitFor { pager.adapter?.count == 3 && main.supportFragmentManager.fragments.none { it is DialogFragment } }
        controller.recreate()
        // The shop the manager restored, with its pages, comes first.
        shop = controller.get().supportFragmentManager.fragments.filterIsInstance<ShopFragment>().first()
        waitFor { shop.view != null && pager.adapter?.count == 3 }
        pager.currentItem = 2
        // After recreation the course page still lists courses 201 and 202.
        assertEquals(listOf(201, 202), rows(list(2)).map { it.entity_id })
    }
}
