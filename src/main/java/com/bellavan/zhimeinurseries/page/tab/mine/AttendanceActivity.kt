/*
 * Shows attendance records on a calendar and in a donut chart. On start it sets up the chart and
 * requests records for the date from DateTimeUtils.normalNowDate(). After that, each day the user
 * selects triggers another request. Each response replaces the shared record list, marks days of
 * types 1 to 4 on the calendar in a per-type color, and rebuilds the chart from per-type counts.
 * Calendar marks build up in schemeMap across requests, while the record list is emptied when the
 * activity is destroyed.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.graphics.Color
import android.view.View
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.MyAttendanceBean
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.DateTimeUtils
import com.bellavan.zhimeinurseries.utils.toColor
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.act_attendance.*

class AttendanceActivity: BaseNetworkActivity(), CalendarView.OnCalendarSelectListener {

    companion object {
        /**
         * This list lives in the companion, so every instance of this activity shares it. Each
         * response clears and refills it, and onDestroy empties it.
         */
        var mAttendanceData = ArrayList<MyAttendanceBean>()
        val todayTime = System.currentTimeMillis()
    }

    override val title: String = ""

    override val layoutId: Int = R.layout.act_attendance

    // Holds calendar marks keyed by each scheme's string form. Nothing here clears it, so marks
    // from earlier requests stay and go to setSchemeDate again along with new ones.
    private val schemeMap = HashMap<String, Calendar>()

    override fun begin() {
        initChart()
        getAttendance(DateTimeUtils.normalNowDate(), true)
        // The month is not zero-padded here, unlike in onCalendarSelect. Month 3 shows as
        // "<year>.3" at first but as "<year>.03" after a selection.
        tvAttendance_date.text = "${calendarView.curYear}.${calendarView.curMonth}"
    }

    override fun setViewListener(): List<View> {
        calendarView.setOnCalendarSelectListener(this)
        return listOf(ivAttendance_back)
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.ivAttendance_back -> finish()
        }
    }

    // Sends date_time, a timestamp and a signature built over those two pairs. showLoading is true
    // only for the first load from begin, so later selections load without it.
    private fun getAttendance(date: String, showLoading: Boolean) {
        val datePair = "date_time" to date
        val timestampPair = timestampPair()
        requestDataApi("getMyAttendance",
                arrayOf(datePair, timestampPair, signPair(mapOf(datePair, timestampPair))),
                showLoading, { data: List<MyAttendanceBean>? ->
            mAttendanceData.clear()
            // A null response leaves the list empty and the calendar marks unchanged. setChart
            // still runs and draws four zero slices.
            data?.let {
                mAttendanceData.addAll(data)
                loadAttendanceToCalendar()
            }
            setChart()
        })
    }

    private fun loadAttendanceToCalendar() {
        mAttendanceData.filter { it.type in 1..4 }.forEach {
            // sign_time must split on "-" into at least three integer parts, read as year, month
            // and day. Anything else throws in toInt or when indexing.
            val timeArray = it.sign_time.split("-")
            val scheme = getSchemeCalendar(
                    timeArray[0].toInt(), timeArray[1].toInt(),
                    timeArray[2].toInt(), C.getAttendanceColor(it.type).toColor())
            // 如果集合中包含，就不添加了
            scheme.toString().apply {
                // A key that is already present keeps its first scheme. So a day marked in an
                // earlier request keeps that color even if a later record for the same key has
                // another type.
                if (!schemeMap.containsKey(this))
                    schemeMap[this] = scheme
            }
        }
        calendarView.setSchemeDate(schemeMap)
    }

    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color// 如果单独标记颜色、则会使用这个颜色
        return calendar
    }

    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        // Builds a zero-padded year-month-day string, so month 3 and day 7 become "03" and "07". A
        // null calendar gives null, and then no request is made.
        val date = with(calendar) {
            if (null == this)
                return@with null
            val month = if (this.month < 10)
                "0" + this.month else this.month.toString()
            val day = if (this.day < 10)
                "0" + this.day else this.day.toString()

            tvAttendance_date.text = "${this.year}.${month}"

            return@with "${this.year}-${month}-${day}"
        }
        getLogger().d("onCalendarSelect : $date")
        date?.let { getAttendance(it, false) }
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }

    private fun setChart() {
        var normalCount = 0
        var firstLateCount = 0
        var otherLateCount = 0
        var earlyCount = 0

        // Types outside 1..4 are not counted, so they show up in neither the chart nor the
        // calendar.
        mAttendanceData.forEach {
            when (it.type) {
                1 -> normalCount++
                2 -> firstLateCount++
                3 -> otherLateCount++
                4 -> earlyCount++
            }
        }

        // The four entries keep a fixed order that matches the four colors below. For example, 3
        // records of type 1 and 1 of type 4 give slices 3, 0, 0, 1, colored org, blue, yellow and
        // green.
        val entries = ArrayList<PieEntry>()

        entries.add(PieEntry(normalCount.toFloat(), ""))
        entries.add(PieEntry(firstLateCount.toFloat(), ""))
        entries.add(PieEntry(otherLateCount.toFloat(), ""))
        entries.add(PieEntry(earlyCount.toFloat(), ""))

        val dataSet: PieDataSet = PieDataSet(entries, "")

        dataSet.setDrawIcons(false)

        dataSet.selectionShift = 5f

        dataSet.setColors(resources.getColor(R.color.org, null),
                resources.getColor(R.color.blue, null),
                resources.getColor(R.color.yellow, null),
                resources.getColor(R.color.green, null))

        val pieData = PieData(dataSet)
        // Zero decimal digits, so a count shows as 3 rather than 3.0.
        pieData.setValueFormatter(DefaultValueFormatter(0))
        pieData.setValueTextSize(11f)
        pieData.setValueTextColor(Color.WHITE);

        chartAttendance.setData(pieData)
        // Clears any slice still highlighted from the previous data before redrawing.
        chartAttendance.highlightValues(null)
        chartAttendance.invalidate()
    }

    // Runs once from begin, before any data has arrived. setChart later supplies only the data.
    private fun initChart() {
        // 不用百分比显示
        chartAttendance.setUsePercentValues(false)
        chartAttendance.getDescription().setEnabled(false)
        chartAttendance.setExtraOffsets(5F, 10F, 5F, 5F)
        chartAttendance.setDragDecelerationFrictionCoef(0.95f)
        chartAttendance.setCenterText("")
        chartAttendance.setDrawHoleEnabled(true)
        chartAttendance.setHoleColor(Color.WHITE)
        chartAttendance.setTransparentCircleColor(Color.WHITE)
        // Alpha 0 makes the transparent ring around the hole invisible.
        chartAttendance.setTransparentCircleAlpha(0)
        chartAttendance.setHoleRadius(46F)
        chartAttendance.setDrawCenterText(true)
        chartAttendance.setRotationAngle(0F)
        chartAttendance.setRotationEnabled(true)
        chartAttendance.setHighlightPerTapEnabled(true)
        chartAttendance.animateY(1400, Easing.EaseInOutQuad)
        // The legend is off, and every entry label is an empty string, so slices show only their
        // counts.
        chartAttendance.getLegend().isEnabled = false
        chartAttendance.setEntryLabelColor(Color.WHITE)
        chartAttendance.setEntryLabelTextSize(12f);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the shared companion list so that a later instance does not start with these
        // records.
        mAttendanceData.clear()
    }

}
