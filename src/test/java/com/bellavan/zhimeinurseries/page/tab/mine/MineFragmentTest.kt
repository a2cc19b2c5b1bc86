/*
 * Drives the "mine" tab inside a real MainActivity. It builds the activity, switches the tab bar
 * to index 3, takes the view of the fragment tagged "3" and reads that fragment's widgets
 * directly. Every test starts from TestBackend.reset(). The logged-in tests check the parent card,
 * the course card with its parent/child toggle and links, the menu rows and the header icons. The
 * logged-out test checks the no-login panels. Page starts are read one at a time through
 * started(), so each tap that opens a page is followed by its own started() call; otherwise a
 * later check would read an earlier intent.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.TestBackend
import com.bellavan.zhimeinurseries.TestBackend.tap
import com.bellavan.zhimeinurseries.TestBackend.waitFor
import com.bellavan.zhimeinurseries.custom_view.MainTabView
import com.bellavan.zhimeinurseries.page.MainActivity
import com.bellavan.zhimeinurseries.page.tab.shop.ShoppingCartActivity
import com.bellavan.zhimeinurseries.utils.resToString
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.OrderLine
import server.ShopOrder

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    /**
     * The shared backend, whose state the tests edit directly between loads to change what the
     * fragment fetches next.
     */
    private val server = TestBackend.server
    private lateinit var main: MainActivity
    private lateinit var mine: View

    @Before
    fun reset() = TestBackend.reset()

    private fun showTab(index: Int) {
        main.findViewById<MainTabView>(R.id.mainTab).clickTab(index)
        // A frame passes, so the shown tab is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
    }

    private fun openMine() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        showTab(3)
        // The tag "3" belongs to the tab just shown. requireView throws if the fragment has no
        // view yet, which is why showTab idles the looper first.
        mine = main.supportFragmentManager.findFragmentByTag("3")!!.requireView()
    }

    private fun text(id: Int) = mine.findViewById<TextView>(id).text.toString()

    /**
     * Pops the next started intent and pairs its class name with every extra copied into a map. An
     * intent without extras yields an empty map, so it equals page<T>() with no pairs.
     */
    private fun started(): Pair<String, Map<String, Any?>> = shadowOf(main).nextStartedActivity.let { intent ->
        intent.component!!.className to (intent.extras?.let { e -> e.keySet().associateWith { e.get(it) } } ?: emptyMap())
    }

    /**
     * Builds the expected value in the same shape as started(), so a single assertEquals checks
     * both the target page and the extras. Extras keep their types, so Int 1 and String "1" at the
     * "more" link are told apart.
     */
    private inline fun <reified T : Activity> page(vararg extras: Pair<String, Any?>) = T::class.java.name to mapOf(*extras)

    @Test
    fun theCardsShowTheParentAndTheirParentOrChildCourseWithItsLinks() {
        TestBackend.logIn()
        openMine()

        // The card fills asynchronously. Waiting on the name makes sure the parent fields read
        // just after it are loaded too.
        waitFor { text(R.id.tvMine_childName) == "小明妈妈" }
        assertEquals("家长：王芳 \t 13800000000", text(R.id.tvMine_parentInfo))
        assertEquals("深圳市南山区科技园", text(R.id.tvMine_address))
        // createdFromResId tells which drawable resource was set, here the woman icon for the
        // seeded parent.
        assertEquals(R.drawable.icon_woman, shadowOf(mine.findViewById<ImageView>(R.id.ivMine_sex).drawable).createdFromResId)
        waitFor { text(R.id.tvMine_course_title) == "科学喂养与辅食添加" }
        // The study count goes through the have_study_num_ format string with "128", so the check
        // follows the string resource rather than a fixed sentence.
        assertEquals(R.string.have_study_num_.resToString("128"), text(R.id.tvMine_course_studyNum))

        // Switches the card to the child's course. The links tapped next then carry that course's
        // id 204 and its video address.
        tap(mine.findViewById(R.id.tvMine_childCourse))
        waitFor { text(R.id.tvMine_course_title) == "音乐律动" }
        tap(mine.findViewById(R.id.consMine_course_content))
        assertEquals(page<MineCourseDetailActivity>("key_course_id" to "204"), started())
        tap(mine.findViewById(R.id.consMine_course_study))
        assertEquals(page<PlayVideoActivity>("key_play_video" to "http://127.0.0.1/video/course-204.mp4"), started())
        tap(mine.findViewById(R.id.tvMine_course_more))
        assertEquals(page<CourseListActivity>("key_course_page_type" to 1, "key_course_type" to "1"), started())
    }

    @Test
    fun theMenuAndTheHeaderIconsOpenTheirPages() {
        TestBackend.logIn()
        openMine()
        val menu = mine.findViewById<RecyclerView>(R.id.recyclerMine_menu)
        // The list order is the menu's row order: expected[i] is what row i must start.
        val expected = listOf(
            page<AttendanceActivity>(), page<ShoppingCartActivity>(), page<MyOrderActivity>(),
            page<MyCollectionActivity>("key_collection_type" to "1"), page<MyCouponActivity>(), page<UserInfoActivity>()
        )
        // Frames pass until the menu's rows are laid out.
        waitFor {
            // The menu lays out rows only when frames run, so the looper is advanced on each check
            // until the last expected row has a bound view holder.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            menu.findViewHolderForAdapterPosition(expected.lastIndex) != null
        }
        expected.forEachIndexed { i, target ->
            menu.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            assertEquals(target, started())
        }
        tap(mine.findViewById(R.id.ivMine_myInfo))
        assertEquals(page<UserInfoActivity>(), started())
        tap(mine.findViewById(R.id.ivMine_setting))
        assertEquals(page<SettingActivity>(), started())
    }

    @Test
    fun withNobodyLoggedInTheNoLoginPanelsShowAndLeadToLogin() {
        // No logIn after the reset, so the fragment loads as nobody.
        openMine()

        // Both the course panel and the parent panel switch to their logged-out forms. The
        // logged-in containers are checked as GONE.
        waitFor { text(R.id.tvMine_course_null_text) == R.string.need_login_to_look.resToString() }
        waitFor { mine.findViewById<View>(R.id.consMine_parentInfo_noLogin).visibility == View.VISIBLE }
        assertEquals(View.GONE, mine.findViewById<View>(R.id.consMine_parentInfo).visibility)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.consMine_course_).visibility)
        tap(mine.findViewById(R.id.tvNoLogin_login))
        assertEquals(page<LoginActivity>(), started())
    }

    @Test
    fun withoutCoursesTheEmptyPanelShowsAndShowingTheTabAgainReloads() {
        TestBackend.logIn()
        // Drops every order with entity_type 1, so the logged-in parent has no course to show.
        server.state.shop.orders.removeAll { it.entity_type == 1 }
        openMine()
        waitFor { text(R.id.tvMine_course_null_text) == R.string.no_course.resToString() }
        assertEquals(View.GONE, mine.findViewById<View>(R.id.consMine_course_).visibility)

        // Adds an order for course 102 and changes the address while the tab is already loaded, so
        // only a fresh fetch can show either change.
        server.state.shop.orders.add(ShopOrder("ZM1", "13800000000", 1, 4, listOf(OrderLine(102))))
        server.state.accounts.parents.first().address = "深圳市福田区香蜜湖"
        // Leaving the tab and showing it again is what must trigger the reload. The new course
        // title and the new address prove that it happened.
        showTab(0)
        showTab(3)
        waitFor { text(R.id.tvMine_course_title) == "婴幼儿睡眠指导" }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.consMine_course_).visibility)
        waitFor { text(R.id.tvMine_address) == "深圳市福田区香蜜湖" }
    }
}
