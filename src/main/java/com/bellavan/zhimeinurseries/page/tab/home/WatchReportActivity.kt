/*
 * Shows an observation report for one calendar day. begin attaches the calendar listener and the
 * three lists, then loadPageData fetches the report for mCurrentDate. When it returns, it fills
 * the category grid, the selected category's child list, the daily record and the next-day plan.
 * Picking a day formats it as zero-padded year-month-day and fetches again only when that string
 * differs from mCurrentDate. Each selection also posts a calendar_on_selected event, which
 * onEventBus handles once to size the lower panel from the laid-out calendar height.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.ObserveCateBean
import com.bellavan.zhimeinurseries.bean.response.ObserveDailyInfoBean
import com.bellavan.zhimeinurseries.bean.response.WatchReportResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.home.adapter.WatchReportCateAdapter
import com.bellavan.zhimeinurseries.page.tab.home.adapter.WatchReportCateChildAdapter
import com.bellavan.zhimeinurseries.page.tab.home.adapter.WatchReportDailyAdapter
import com.bellavan.zhimeinurseries.page.tab.home.adapter.WatchReportPlaneAdapter
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.DateTimeUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.openActivityWithParcelableList
import com.bellavan.zhimeinurseries.utils.playVideo
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.bellavan.zhimeinurseries.utils.setGridLayoutManager
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import com.bellavan.zhimeinurseries.utils.toJSON
import com.bellavan.zhimeinurseries.custom_view.dialog.LookImgDialog
import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

/*
 * @description 观察报告
**/
class WatchReportActivity : BaseNetworkActivity(), CalendarView.OnCalendarSelectListener {

    override val title = resToString(R.string.watch_report)
    override val layoutId = R.layout.act_watch_report

    /**
     * Set only inside the request callback, and read by setCateList, setDailyList and
     * setNextPlane, so those helpers must run after a non-null response or the lateinit access
     * throws.
     */
    private lateinit var mPageData: WatchReportResponse

    // 计数了多少次
    private var mOnCalendarSelectedTimes = 0

    // 是否展开日历
    private var mIsExpand = true

    // 请求的日期
    private var mCurrentDate = DateTimeUtils.normalNowDate()

    // 分类
    private val mAdapterCate by lazy {
        WatchReportCateAdapter()
    }

    // 分类子标题
    private val mAdapterCateItem by lazy {
        WatchReportCateChildAdapter()
    }

    // 日常记录
    private val mAdapterDaily by lazy {
        // Three callbacks in order: the first opens LookMoreImageActivity with the item list under
        // KEY_LOGO_LIST, the second shows one image in LookImgDialog, and the third plays a video.
        WatchReportDailyAdapter({
            openActivityWithParcelableList(LookMoreImageActivity::class.java, Pair(C.Key.KEY_LOGO_LIST, it))
        }, {
            try {
                // A failure while building or showing the dialog is caught and only printed, so
                // the page stays open.
                LookImgDialog(it, this@WatchReportActivity).show()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }, {
            playVideo(this@WatchReportActivity, it)
        })
    }

    // 次日计划
    private val mAdapterPlane by lazy {
        WatchReportPlaneAdapter()
    }

    /**
     * registerEvent runs before the calendar listener is attached, so the subscription is in place
     * before any selection posts its event.
     */
    override fun begin() {
        registerEvent()
        findViewById<CalendarView>(R.id.calendarViewWatchReport).setOnCalendarSelectListener(this@WatchReportActivity)

        // The categories are laid out two per row.
        findViewById<RecyclerView>(R.id.recyclerWatchReport_cate).setGridLayoutManager(2)
        findViewById<RecyclerView>(R.id.recyclerWatchReport_cate).adapter = mAdapterCate

        findViewById<RecyclerView>(R.id.recyclerWatchReport_dailyLog).setLinearLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerWatchReport_dailyLog).adapter = mAdapterDaily

        findViewById<RecyclerView>(R.id.recyclerWatchReport_nextPlane).setLinearLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerWatchReport_nextPlane).adapter = mAdapterPlane

        loadPageData()
    }

    /**
     * The expand arrow returned here is the only id that onViewClicked handles.
     */
    override fun setViewListener(): List<View> {
        mAdapterCate.setOnItemClickListener { adapter, _, position ->
            if (position < adapter.data.size && !mAdapterCate.data[position].selected) {
                // This sets exactly one flag. For example, tapping index 1 of three categories
                // gives false, true, false.
                mAdapterCate.data.mapIndexed { index, observeCateBean ->
                    observeCateBean.selected = index == position
                }
                mAdapterCate.notifyDataSetChanged()

                // false because the child list got its layout manager and adapter on load.
                setCateItemList(false, mAdapterCate.data[position])
            }
        }

        return listOf<View>(findViewById<ImageView>(R.id.ivWatchReport_expands))
    }

    override fun onViewClicked(viewId: Int) {
        when(viewId) {
            // 展开
            R.id.ivWatchReport_expands -> {
                // The arrow flips between 0 and 180 degrees, and viewSecond is shown or removed
                // from layout with it.
                mIsExpand = !mIsExpand
                if (mIsExpand) {
                    findViewById<ImageView>(R.id.ivWatchReport_expands).rotation = 0f
                    findViewById<View>(R.id.viewSecond).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivWatchReport_expands).rotation = 180f
                    findViewById<View>(R.id.viewSecond).visibility = View.GONE
                }
            }
        }
    }

    // 日历对象选中的时候
    override fun onEventBus(data: EventBean) {
        if (data.msg == "calendar_on_selected") {

            // Only the first event sizes the panel. If the calendar is 900px tall and 90dp
            // converts to 270px, viewSecond gets a 630px top margin.
            if (mOnCalendarSelectedTimes == 0) {
                //加载完成之后进行相关设置
                //进入的时候将这个日历日期通知页面，否则它显示的是初始化的日期
                val secondMargin = findViewById<CalendarView>(R.id.calendarViewWatchReport).height - ScreenUtils.dip2px(90f)
                getLogger().d("secondMargin = $secondMargin")
                val secondParams = findViewById<View>(R.id.viewSecond) .layoutParams as ConstraintLayout.LayoutParams
                secondParams.topMargin = secondMargin

                // The month is not padded here, so March shows as 3 rather than 03.
                findViewById<TextView>(R.id.tvWatchReport_yearMonth).text = "${findViewById<CalendarView>(R.id.calendarViewWatchReport).curYear}.${findViewById<CalendarView>(R.id.calendarViewWatchReport).curMonth}月"
            }
            mOnCalendarSelectedTimes++
        }
    }

    // 加载数据
    private fun loadPageData() {
        val datePair = Pair("today_date", mCurrentDate)
        val timestampPair = timestampPair()
        // The sign is computed over the same date and timestamp pairs that are sent with it, so
        // both must go into the request unchanged.
        val signPair = signPair(mapOf(datePair, timestampPair))

        requestDataApi<WatchReportResponse?>("getEvaluationReport", arrayOf(datePair, timestampPair, signPair), false, {
            // A null response leaves whatever the page last showed.
            if (it != null) {
                mPageData = it

                setCateList()

                // With no categories the child-list header is hidden. Otherwise the first category
                // is shown, matching the selection flag set in setCateList.
                if (mPageData.cate_list.isNotEmpty()) {
                    setCateItemList(true, mPageData.cate_list[0])
                } else {
                    findViewById<ConstraintLayout>(R.id.consWatchReport_cateListTitle).visibility = View.GONE
                }
                setDailyList()
                setNextPlane()
            }
        })
    }

    // 宝宝分类
    private fun setCateList() {
        if (mPageData.cate_list.isNotEmpty()) {
            // The first category is flagged so the grid highlights the same item whose children
            // are loaded right after.
            mPageData.cate_list[0].selected = true
        }
        mAdapterCate.setList(mPageData.cate_list)
    }

    // 宝宝分类子项目
    private fun setCateItemList(isInit: Boolean, cateData: ObserveCateBean) {
        // loadPageData passes true on every load with categories, so the layout manager and
        // adapter are set again on each date change.
        if (isInit) {
            findViewById<RecyclerView>(R.id.recyclerWatchReport_cateItemList).setLinearLayoutManager()
            findViewById<RecyclerView>(R.id.recyclerWatchReport_cateItemList).adapter = mAdapterCateItem
        }
        // The header is made visible again because an earlier load with no categories may have
        // hidden it.
        findViewById<ConstraintLayout>(R.id.consWatchReport_cateListTitle).visibility = View.VISIBLE

        mAdapterCateItem.setList(cateData.observe_list)
        findViewById<TextView>(R.id.tvWatchReport_cateListTitle).text = cateData.title
    }

    // 日常日志
    private fun setDailyList() {
        // 只有是对象时才反序列化
        val result = toJSON(mPageData.daily_info)

        // The daily info is turned back into JSON, and only an object form is parsed. Any other
        // shape, such as an array, empties the list and hides the describe panel.
        if (result.startsWith("{")) {
            val dailyInfo = Gson().fromJson(result, ObserveDailyInfoBean::class.java)
            mAdapterDaily.setList(listOf(dailyInfo))


            // A null or blank describe hides the detail block, even though the daily card itself
            // is still listed.
            if (dailyInfo.describe.isNullOrBlank()) {
                findViewById<ConstraintLayout>(R.id.consWatchReport_planeDetail).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.consWatchReport_planeDetail).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvWatchReport_planeDetail_content).text = dailyInfo.describe
            }
        } else {
            mAdapterDaily.setList(null)
            findViewById<ConstraintLayout>(R.id.consWatchReport_planeDetail).visibility = View.GONE
        }
    }

    // 次日计划
    private fun setNextPlane() {
        // A null or empty plan hides both the title and the list. The adapter keeps its old items
        // but they are not visible.
        if (mPageData.observe_plan.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvWatchReport_nextPlane).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerWatchReport_nextPlane).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvWatchReport_nextPlane).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerWatchReport_nextPlane).visibility = View.VISIBLE
            mAdapterPlane.setList(mPageData.observe_plan)
        }
    }

    /**
     * Out-of-range picks are ignored.
     */
    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }

    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        getLogger().d("onCalendarSelect")
        // The calendar reports its first selection once it is laid out: the page sizes itself then.
        EventBean("calendar_on_selected").sendEvent()
        // A null calendar still posts the event but changes nothing else.
        calendar?.let {
            findViewById<TextView>(R.id.tvWatchReport_yearMonth).text = "${calendar.year}.${calendar.month}月"

            // Month and day are zero-padded, so the third month and seventh day become 03 and 07,
            // giving year-03-07.
            val month = if (calendar.month < 10) {
                "0${calendar.month}"
            } else {
                calendar.month.toString()
            }

            val day = if (calendar.day < 10) {
                "0${calendar.day}"
            } else {
                calendar.day.toString()
            }

            val calendarDate ="${calendar.year}-${month}-${day}"

            // The label reads today only when this string equals normalNowDate exactly. Otherwise
            // it shows the unpadded day, such as 7号.
            if (DateTimeUtils.normalNowDate() == calendarDate) {
                findViewById<TextView>(R.id.tvWatchReport_day).text = resToString(R.string.today)
            } else {
                findViewById<TextView>(R.id.tvWatchReport_day).text = "${calendar.day}号"
            }

            // The initial selection of today matches mCurrentDate, so it does not repeat the
            // request begin already made.
            if (mCurrentDate != calendarDate) {
                mCurrentDate = calendarDate
                loadPageData()
            }

        }
    }
}
