/*
 * Shows a list of image URL strings, each row as wide as ScreenUtils.viewWidthOfMarginScreen(30f)
 * returns and as tall as the loaded image's aspect ratio needs. convert passes the URL and a
 * default size to GlideUtils.getImageWidthAndHeight. In its callback, convert resizes the row's
 * layout params and shows the bitmap.
 */
package com.bellavan.zhimeinurseries.page.tab.up.adapter

import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.WriteResultTools

class ActivityImageAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_watch_daily_img) {
    override fun convert(holder: BaseViewHolder, item: String) {
        try {
            val imageItem = holder.getView<ImageView>(R.id.ivItem_watch_daily_img)
            val logoWidth = ScreenUtils.viewWidthOfMarginScreen(30f)
            // default size uses a 854:371 width-to-height ratio
            val defaultHeight = logoWidth * 371 / 854
            // The image remembers its item, so a holder rebound before the load ends keeps its own.
            imageItem.tag = item
            GlideUtils.getImageWidthAndHeight(item, Pair(logoWidth, defaultHeight)) { bitmap, size ->
                if (imageItem.tag != item) return@getImageWidthAndHeight
                try {
                    // Integer math keeps the image's ratio at the row width: a 1000-wide row and a
                    // size of [800, 600] give 750. A zero width in size throws here, and the catch
                    // below logs it.
                    val localImageHeight = logoWidth * size[1] / size[0]
                    (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                        width = logoWidth
                        height = localImageHeight
                    }
                    // A recycled bitmap can't be drawn, so the image is loaded again straight into
                    // the view.
                    if (bitmap.isRecycled) {
                        GlideUtils.simpleLoadImage(item, imageItem)
                    } else {
                        imageItem.setImageBitmap(bitmap)
                    }
                } catch (e: Exception) {
                    WriteResultTools.writeCrash("ActivityImageAdapter:convert 1: $e")
                }
            }
        } catch (e: Exception) {
            WriteResultTools.writeCrash("ActivityImageAdapter:convert 2: $e")
        }
    }
}
