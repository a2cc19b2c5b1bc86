/*
 * Shows the user's evaluation result. After a login check, it requests the result with a signed
 * timestamp and fills in a circular score, the grade text, the finish time, a radar chart and two
 * recommendation lists. The response is kept in mPageData, a lateinit field read by the score,
 * radar, list and video code. A null response leaves mPageData unset, so the list and play-button
 * paths check isInitialized before reading it. The two adapters share one item layout but differ
 * in their action button: the course list joins a plan through a second signed request and marks
 * the row joined, while the video list opens the sign-up page.
 */
package com.bellavan.zhimeinurseries.page.tab.home

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.EvaResultResponse
import com.bellavan.zhimeinurseries.bean.response.RadarMapBean
import com.bellavan.zhimeinurseries.custom_view.CircularProgressView
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.home.adapter.RecommendCourseAdapter
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.checkLogin
import com.bellavan.zhimeinurseries.utils.openCourseDetailPage
import com.bellavan.zhimeinurseries.utils.openSignUpCoursePage
import com.bellavan.zhimeinurseries.utils.playVideo
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setEmptyView
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager
import com.bellavan.zhimeinurseries.utils.toColor
import com.bellavan.zhimeinurseries.utils.toJSON
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet

class EvaluationResultActivity : BaseNetworkActivity(){

    /**
     * Set only when getEvaluationResult returns non-null data and left uninitialized otherwise, so
     * showRecommendList and onViewClicked test it before reading.
     */
    private lateinit var mPageData: EvaResultResponse

    override val title = R.string.evaluation_result.resToString()
    override val layoutId = R.layout.act_evaluation_result
    /**
     * The button label passed in is the only difference between the two adapters; both register
     * the same child view ids in setViewListener.
     */
    private val mCourseAdapter: RecommendCourseAdapter by lazy {
        RecommendCourseAdapter(R.string.join_plane.resToString())
    }
    private val mVideoAdapter: RecommendCourseAdapter by lazy {
        RecommendCourseAdapter(R.string.now_buy.resToString())
    }
    private val greenColor: Int = R.color.green_radar.toColor()



    override fun begin() {
        checkLogin()
        GlideUtils.radiusToBg(
            R.drawable.img_eva_result_video_cover,
            7,
            findViewById(R.id.consEvaResult_analysis_recommend)
        )
        // The sign is built from this same timestamp pair, and both are sent together, so they
        // must come from one call.
        val timestamp = timestampPair()
        val sign = signPair(mapOf(timestamp))
        // The score and radar are drawn only when data arrived, but showRecommendList runs either
        // way so both lists get an adapter and an empty view.
        requestDataApi("getEvaluationResult", arrayOf(timestamp, sign), response = { data: EvaResultResponse? ->
            data?.let {
                mPageData = it
                showScoreInfo()
                showRadar()
            }
            showRecommendList()
        })
    }

    override fun setViewListener(): List<View> {
        // These ids must be registered for the child click listeners below to receive taps on
        // them.
        mCourseAdapter.addChildClickViewIds(R.id.tvItem_mine_courseStudy, R.id.consItem_mine_course_content)
        mVideoAdapter.addChildClickViewIds(R.id.tvItem_mine_courseStudy, R.id.consItem_mine_course_content)
        mCourseAdapter.setOnItemChildClickListener { adapter, view, position ->
            // 点击位置超出数据范围时不处理
            if(position >= adapter.data.size){
                return@setOnItemChildClickListener
            }
            val data = mCourseAdapter.data[position]
            when(view.id){
                R.id.consItem_mine_course_content -> {
                    openCourseDetailPage(false, data.course_id)
                }
                R.id.tvItem_mine_courseStudy -> {
                    // Only a row with status 0 can be joined; a successful joinPlane sets status
                    // to 1, so a second tap on the same row returns here.
                    if(data.status != 0){
                        return@setOnItemChildClickListener
                    }
                    joinPlane(data.course_id.toString(), position)
                }
            }
        }
        mVideoAdapter.setOnItemChildClickListener { adapter, view, position ->
            // 点击位置超出数据范围时不处理
            if(position >= adapter.data.size){
                return@setOnItemChildClickListener
            }
            val data = mVideoAdapter.data[position]
            when(view.id){
                R.id.consItem_mine_course_content -> {
                    openCourseDetailPage(false, data.course_id)
                }
                R.id.tvItem_mine_courseStudy -> {
                    if(data.status != 0){
                        return@setOnItemChildClickListener
                    }
                    openSignUpCoursePage(data.course_id)
                }
            }
        }
        // The play area is the one view returned here; its id is handled in onViewClicked.
        return listOf(findViewById(R.id.consEvaResult_play))
    }

    override fun onViewClicked(viewId: Int) {
        when(viewId){
            R.id.consEvaResult_play -> {
                // A tap before the response arrives, or after a null response, shows a toast
                // instead of reading the unset lateinit field.
                if(!this::mPageData.isInitialized){
                    AppToast.toast(R.string.date_is_null.resToString())
                    return
                }
                playVideo(mPageData.analyse_video)
            }
        }
    }

    private fun joinPlane(id: String, position: Int) {
        val courseId = Pair("course_id", id)
        val timestamp = timestampPair()
        val sign = signPair(mapOf(courseId, timestamp))
        requestApi("joinPlaneForCourse", arrayOf(courseId, timestamp, sign), response = { data: String? ->
            data?.let {
                AppToast.toast(R.string.jion_plane_success.resToString())
                // The row is updated locally instead of by refetching. The position was captured
                // at tap time, so it must still point at the same item when the response returns.
                mCourseAdapter.data[position].status = 1
                mCourseAdapter.notifyItemChanged(position)
            }
        })
    }

    private fun showScoreInfo() {
        val data = mPageData
        // question_success_num is converted to a float so the division is not truncated: 7 of 20
        // gives 0.35 × 100 = 35. With max_num 0 the float division gives Infinity (toInt is
        // Int.MAX_VALUE) or NaN (toInt is 0) instead of throwing.
        val progress = (data.question_success_num.toFloat() / data.max_num * 100).toInt()
        findViewById<CircularProgressView>(R.id.progressEvaluationResult).setProgress(progress)
        findViewById<TextView>(R.id.tvEvaluationResult_level).text = data.grade_name
        findViewById<TextView>(R.id.tvEvaluationResult_levelDesc).text = data.grade_desc
        findViewById<TextView>(R.id.tvEvaluationResult_num).text = "${data.max_num}"
        findViewById<TextView>(R.id.tvEvaluationResult_numDesc).text = "掌握${data.question_success_num}个"
        findViewById<TextView>(R.id.tvEvaResult_finishTime).text = parseFinishTime()
        findViewById<TextView>(R.id.tvEvaResult_levelAndNum).text = "${data.grade_name}(掌握${data.question_success_num}-${data.max_num}个)"
        findViewById<TextView>(R.id.tvEvaResult_analysisDetail).text = data.analyse_desc
    }

    /**
     * finish_time is split by 60 into ' and '' parts: 45 gives "45'' " and 135 gives "2'15'' ".
     * Each result keeps a trailing space.
     */
    private fun parseFinishTime(): String {
        val finishTime = mPageData.finish_time
        return if(finishTime < 60){
            "${finishTime}'' "
        }else{
            val minute = finishTime/60
            "${minute}'${finishTime%60}'' "
        }
    }

    private fun showRecommendList() {
        // 课程推荐
        findViewById<RecyclerView>(R.id.recyclerCourseRecommend).setLinearLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerCourseRecommend).adapter = mCourseAdapter
        mCourseAdapter.setEmptyView()
        // Passing null when no data was loaded leaves the list empty, so the empty view set just
        // above is what shows.
        if(this::mPageData.isInitialized){
            mCourseAdapter.setList(mPageData.course_recommend)
        }else{
            mCourseAdapter.setList(null)
        }
        // 视频推荐
        findViewById<RecyclerView>(R.id.recyclerVideoRecommend).setLinearLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerVideoRecommend).adapter = mVideoAdapter
        mVideoAdapter.setEmptyView()
        if(this::mPageData.isInitialized){
            mVideoAdapter.setList(mPageData.video_recommend)
        }else{
            mVideoAdapter.setList(null)
        }
    }

    private fun showRadar() {
        // The chart is inflated into a detached view and styled first. It is only added to
        // frameRadar at the end, so an empty radar_map leaves the frame untouched.
        val view = layoutInflater.inflate(R.layout.layout_radar, null)
        val chart = view.findViewById<RadarChart>(R.id.radarChart)
        chart.description.isEnabled = false
        chart.webLineWidth = 1f
        chart.webColor = greenColor
        chart.webLineWidthInner = 1f
        chart.webColorInner = greenColor

        val radarData = mPageData.radar_map
        if(radarData.isEmpty()){
            return
        }

        setRadarData(chart, radarData)
        logger.d("radarData = ${radarData.toJSON()}")

        val xAxis = chart.xAxis
        xAxis.textSize = 12f
        xAxis.yOffset = 0f
        xAxis.xOffset = 0f
        // Each axis index is mapped to the title at the same position in radar_map. This matches
        // the entry order built in setRadarData, since both come from the same list in the same
        // order.
        xAxis.valueFormatter = object: IAxisValueFormatter{
            private val mTitles = radarData.map {
                it.title
            }

            override fun getFormattedValue(value: Float, axis: AxisBase): String {
                return mTitles[value.toInt()]
            }

        }
        xAxis.textColor = Color.BLACK

        val yAxis = chart.yAxis
        // The label count has no visible effect while setDrawLabels(false) below hides the labels.
        yAxis.setLabelCount(3, false)
        yAxis.textSize = 9f
        // With the minimum at 0 and the maximum at 90, grade C (30) sits one third of the way out
        // and B (60) two thirds.
        yAxis.axisMinimum = 0f
        // A fixed 0 to 90 range (grade A's value) keeps the web scale the same whatever the values
        // are. Otherwise the axis would fit itself to the data.
        yAxis.axisMaximum = 90f
        yAxis.setDrawLabels(false)

        val legend = chart.legend
        legend.isEnabled = false

        findViewById<FrameLayout>(R.id.frameRadar).addView(view)
    }

    private fun setRadarData(radarChart: RadarChart, data: List<RadarMapBean>) {
        // Each percent grade becomes one entry of 90, 60 or 30, in radar_map order.
        val entryData: MutableList<RadarEntry> = data.map {
            RadarEntry(getRadarValueFromLevel(it.percent))
        }.toMutableList()

        logger.d("entryData : ${entryData.toJSON()}")

        val dataSet = RadarDataSet(entryData, "")
        dataSet.color = greenColor
        dataSet.fillColor = greenColor
        dataSet.setDrawFilled(true)
        // An alpha of 180 out of 255 keeps the web lines visible through the green fill.
        dataSet.fillAlpha = 180
        dataSet.lineWidth = 1f
        dataSet.isDrawHighlightCircleEnabled = true
        dataSet.setDrawHighlightIndicators(false)

        val sets = ArrayList<IRadarDataSet>()
        sets.add(dataSet)

        val radarData = RadarData(sets)
        radarData.setValueTextSize(8f)
        // Value labels are off, so the text size and color set around this line only matter if
        // this is turned back on.
        radarData.setDrawValues(false)
        radarData.setValueTextColor(greenColor)
        radarChart.data = radarData
        radarChart.invalidate()
    }

    /**
     * Matching is exact and case-sensitive. A null, "a", "D" or any other string keeps the default
     * of 30, the same as C.
     */
    private fun getRadarValueFromLevel(level: String?): Float {
//        A：90  B：60   C：30
        var result = 30f
        level?.let {
            when (it) {
                "A" -> {
                    result = 90f
                }
                "B" -> {
                    result = 60f
                }
                "C" -> {
                    result = 30f
                }
            }
        }
        return result
    }

}
