/*
 * Collects a baby's height, weight and a report picture in a centered, cancelable dialog and hands
 * them to OnUploadHealthReportListener. The add button opens the activity's picture picker. The
 * host must pass the result back through onPicSelect, which stores the path and shows a preview.
 * The upload button checks height, weight and picture in that order and calls the listener only
 * when all three are filled. The dialog does not close itself after an upload.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import android.net.Uri
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickListener
import com.bellavan.zhimeinurseries.utils.openSelectPicPage
import com.bellavan.zhimeinurseries.utils.resToString

class UploadHealthReportDialog(private var listener: OnUploadHealthReportListener?) :
    BaseFragmentDialog() {
    override val layoutRes = R.layout.dialog_health_report

    override val title = ""

    override val dialogWidth = ScreenUtils.viewWidthOfMarginScreen(70f)

    override val cancelAble = true

    override val dialogGravity = Gravity.CENTER

    /**
     * Stays empty until onPicSelect runs, and an empty path blocks upload.
     */
    private var mPicPath = ""

    override fun beginBusiness() {
        requireView().findViewById<ConstraintLayout>(R.id.consDialog_base_parent).setBackgroundResource(R.drawable.shape_white_15)

        requireView().findViewById<ImageView>(R.id.ivDialog_healthReport_addPic).setOnClickListener(OnSingleClickListener({ activity.openSelectPicPage() }))
        requireView().findViewById<TextView>(R.id.tvDialog_healthReport_upload).setOnClickListener(OnSingleClickListener({
            val height  = requireView().findViewById<EditText>(R.id.etDialog_healthReport_height).text.toString()
            // isBlank treats input that is only whitespace as missing; the first missing field
            // shows its toast and stops the check.
            if (height.isBlank()){
                AppToast.toast(resToString(R.string.please_input_baby_height))
                return@OnSingleClickListener
            }
            val weight  = requireView().findViewById<EditText>(R.id.etDialog_healthReport_weight).text.toString()
            if (weight.isBlank()){
                AppToast.toast(resToString(R.string.please_input_baby_weight))
                return@OnSingleClickListener
            }
            if (mPicPath.isBlank()){
                AppToast.toast(resToString(R.string.please_select_pic))
                return@OnSingleClickListener
            }
            listener?.onUploadHealthReport(height,weight,mPicPath)
        }))
    }

    /**
     * Uses requireView, so it must run while the dialog's view exists.
     */
    fun onPicSelect(picUri: Uri, picPath: String) {
        mPicPath = picPath
        val image = requireView().findViewById<ImageView>(R.id.ivDialog_healthReport_addPic)
        GlideUtils.radius(picUri,5,image,true)
    }


    override fun onDestroy() {
        super.onDestroy()
        log.d("onDestroy")
        // Clearing the listener here means the dialog no longer holds a reference to it after it
        // is destroyed.
        listener = null
    }

    interface OnUploadHealthReportListener{
        fun onUploadHealthReport(height:String,weight:String,picPath:String)
    }
}
