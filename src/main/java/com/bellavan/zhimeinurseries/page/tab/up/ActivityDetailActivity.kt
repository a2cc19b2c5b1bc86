/*
 * Shows one activity's detail page: begin() requests getActivityDetail with the activity id from
 * the intent and passes the response to showPageInfo. That method sizes the image list and the
 * banner from an 854 by 371 ratio of the available width and loads the banner with rounded
 * corners. It then sets the title, subtitle and content, and hands the non-blank article pictures
 * to ActivityImageAdapter. Failures are logged and written to the crash file instead of being
 * thrown.
 */
package com.bellavan.zhimeinurseries.page.tab.up

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.ActivityDetailBean
import com.bellavan.zhimeinurseries.bean.response.ActivityDetailResponse
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.page.tab.up.adapter.ActivityImageAdapter
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.WriteResultTools
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.setLinearLayoutManager

class ActivityDetailActivity : BaseNetworkActivity() {
    override val title = resToString(R.string.activity_detail)
    override val layoutId = R.layout.act_activity_detail

    /**
     * Created on first use, so begin() and showPageInfo share one adapter.
     */
    private val mAdapter by lazy { ActivityImageAdapter() }
    override fun begin() {
        // The layout manager is set before the adapter is attached; showPageInfo later gives this
        // same RecyclerView its minimum height.
        findViewById<RecyclerView>(R.id.recyclerActivityDetail).setLinearLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerActivityDetail).adapter = mAdapter
        // A missing activity id extra becomes "" rather than null, so the request is still made.
        val params =
            mapOf(timestampPair(), "activity_id" to (intent.getStringExtra(C.Key.KEY_ACTIVITY_ID) ?: ""))
        // The arguments are the map's pairs plus the signPair result computed over that same map,
        // so a parameter added to params is both sent and included in that result.
        requestDataApi(
            "getActivityDetail",
            arrayOf(*params.toList().toTypedArray(), signPair(params = params)),
            response = { response: ActivityDetailResponse? ->
                response?.let {
                    showPageInfo(it.list)
                }
            })
    }

    private fun showPageInfo(data: ActivityDetailBean?) {
        try {
            data?.let {
                // banner
                val maxWidth = ScreenUtils.viewWidthOfMarginScreen(30f)
                // 最大高度
                val maxHeight = maxWidth * 371 / 854// 图片宽高  854*371
                // 文章图片
                val list = it.article_pic.filter { it.isNotBlank() }
                // With three pictures and maxHeight 299 the list reserves 897 px before any image
                // loads; an empty list leaves the minimum height unchanged.
                if (list.isNotEmpty()) {
                    findViewById<RecyclerView>(R.id.recyclerActivityDetail).minimumHeight =
                        list.size * maxHeight
                }
                it.article_banner?.let { banner ->
                    if (banner.isNotBlank()) {
                        GlideUtils.getImageWidthAndHeight(
                            banner,
                            maxWidth to maxHeight,
                            block = { img, size ->
                                try {
                                    // img is recycled only when the banner URL is not one of
                                    // article_pic, so the list never shows it again; otherwise it
                                    // is kept.
                                    if (!it.article_pic.contains(it.article_banner)) {
                                        // 图片未使用，销毁图片
                                        img.recycle()
                                    }
                                    // The height follows the image's aspect ratio at maxWidth; a
                                    // 1000 by 500 banner at 690 gives 345. A zero width throws and
                                    // lands in this catch.
                                    val height = maxWidth * size[1] / size[0]
                                    findViewById<ImageView>(R.id.ivActivityDetail_banner).layoutParams?.let {
                                        it.width = maxWidth
                                        it.height = height
                                    }
                                    // Loads the banner by URL into the resized view with radius 5.
                                    GlideUtils.radius(
                                        banner, 5, findViewById<ImageView>(
                                            R.id.ivActivityDetail_banner
                                        )
                                    )
                                } catch (e: Exception) {
                                    // A banner failure is handled here under tag 1, so it never
                                    // reaches the outer catch, which would skip the remaining
                                    // fields.
                                    WriteResultTools.writeCrash("showPageInfo 1 : $e")
                                    logger.w("showPageInfo -> Exception  1  $e")
                                }
                            })
                    }
                }
                findViewById<TextView>(R.id.tvActivityDetail_title).text = it.article_title
                findViewById<TextView>(R.id.tvActivityDetail_subTitle).text = it.sub_title
                findViewById<TextView>(R.id.tvActivityDetail_content).text = it.article_content
                // The adapter gets the filtered list, so blank picture entries never produce rows.
                mAdapter.setList(list)
            }
        } catch (e: Exception) {
            // A failure in the outer block stops the rest of the setup and is recorded under tag
            // 2.
            WriteResultTools.writeCrash("showPageInfo 2 : " + e)
            logger.w("showPageInfo -> Exception  2  $e")
        }
    }
}
