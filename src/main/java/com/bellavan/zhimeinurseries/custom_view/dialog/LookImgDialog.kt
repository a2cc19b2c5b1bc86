/*
 * Shows one image full-screen in a transparent dialog, loaded through GlideUtils from the img
 * string; tapping the image or cancelling closes it.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.GlideUtils
import kotlinx.android.synthetic.main.dialog_look_img.*

class LookImgDialog(private val img: String, context: Context) : Dialog(context, R.style.dialogTransparent) {

    init {
        setContentView(R.layout.dialog_look_img)
        window?.apply {
            // Both dimensions are set to MATCH_PARENT so the image view can fill the whole window.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        }
        setCancelable(true)
        GlideUtils.simpleLoadImage(img, ivDialog_lookImg)
        ivDialog_lookImg.setOnClickListener { dismiss() }
    }
}
