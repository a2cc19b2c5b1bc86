package com.bellavan.zhimeinurseries.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bellavan.zhimeinurseries.MyApp
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Image loading with Glide. Every radius is in dp.
 */
object GlideUtils {

    fun simpleLoadImage(model: Any?, iv: ImageView) {
        Glide.with(iv).load(model).into(iv)
    }

    /**
     * Rounds the image's corners. With [load] true the image is first cropped to fill the view
     * (avatars, covers, thumbnails); with false it keeps the view's own scale type (banners).
     */
    fun radius(model: Any?, radius: Int, iv: ImageView, load: Boolean = false) {
        val corners = RoundedCorners(ScreenUtils.dip2px(radius.toFloat()))
        val request = Glide.with(iv).load(model)
        if (load) {
            request.transform(CenterCrop(), corners).into(iv)
        } else {
            request.transform(corners).into(iv)
        }
    }

    /**
     * Rounds only the two top corners; [load] as in [radius].
     */
    fun topRadius(model: Any?, radius: Int, iv: ImageView, load: Boolean = false) {
        val r = ScreenUtils.dip2px(radius.toFloat()).toFloat()
        val corners = GranularRoundedCorners(r, r, 0f, 0f)
        val request = Glide.with(iv).load(model)
        if (load) {
            request.transform(CenterCrop(), corners).into(iv)
        } else {
            request.transform(corners).into(iv)
        }
    }

    /**
     * Sets a drawable resource, cropped to the view's size and rounded, as the view's background.
     */
    fun radiusToBg(@DrawableRes res: Int, radius: Int, view: View) {
        Glide.with(view).load(res)
            .transform(CenterCrop(), RoundedCorners(ScreenUtils.dip2px(radius.toFloat())))
            .into(BackgroundTarget(view))
    }

    /**
     * Sets a picture as the view's background. A value starting with '#' is taken as a colour
     * ("#RRGGBB" or "#AARRGGBB") instead of a picture address.
     */
    fun simpleLoadToBg(model: String?, view: View) {
        if (model != null && model.startsWith("#")) {
            try {
                view.background = ColorDrawable(Color.parseColor(model))
            } catch (e: IllegalArgumentException) {
                Logger.get("GlideUtils").w("simpleLoadToBg -> bad colour $model")
            }
            return
        }
        Glide.with(view).load(model).into(BackgroundTarget(view))
    }

    /**
     * Loads the picture scaled to fit inside [maxSize] (width to height, in px) keeping its
     * proportions, and calls [block] on the main thread with the bitmap and its [width, height].
     * The bitmap is a copy the caller owns, so it may recycle it. Nothing is called on failure.
     */
    fun getImageWidthAndHeight(
        url: String,
        maxSize: Pair<Int, Int>,
        block: (Bitmap, IntArray) -> Unit
    ) {
        Glide.with(MyApp.instance).asBitmap().load(url)
            .override(maxSize.first, maxSize.second)
            .fitCenter()
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val bitmap = resource.copy(resource.config ?: Bitmap.Config.ARGB_8888, false)
                    block(bitmap, intArrayOf(bitmap.width, bitmap.height))
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * Shows the first frame of a video.
     */
    fun loadVideoFirstFrame(url: String?, iv: ImageView) {
        Glide.with(iv).load(url).apply(RequestOptions.frameOf(0)).into(iv)
    }

    private class BackgroundTarget(view: View) : CustomViewTarget<View, Drawable>(view) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            getView().background = resource
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            getView().background = placeholder
        }
    }
}
