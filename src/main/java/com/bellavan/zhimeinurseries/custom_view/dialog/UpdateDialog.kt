/*
 * Builds a full-width update prompt anchored to the bottom of the screen that shows a version's
 * title and notes and forwards the user's choice to OnUpdateListener. The init block inflates the
 * layout and wires the buttons. setInfo must then supply the UpdateBean, because the confirm click
 * asserts it is non-null.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.UpdateBean
import com.bellavan.zhimeinurseries.utils.ScreenUtils

class UpdateDialog(context: Context?, listener: OnUpdateListener?) : Dialog(context!!, R.style.dialogTransparent) {
    /**更新实体类*/
    private var mUpdateBean: UpdateBean? = null

    /**是否强制更新*/
    private var mMust = false

    /**标题，内容，取消按钮*/
    private val tvTitle: TextView
    private val tvContent: TextView
    private val ivCancel: ImageView

    /**
     * Returns this so the call can be chained, for example straight into show().
     */
    fun setInfo(updateBean: UpdateBean): UpdateDialog {
        mMust = false

        mUpdateBean = updateBean
        if (mMust) ivCancel.visibility = View.GONE
        tvTitle.text = "发现新版本！（" + updateBean.app_version.toString() + "）"
        tvContent.text = updateBean.app_version_content
        return this
    }


    /**更新回调*/
    interface OnUpdateListener {
        /**更新*/
        fun update(updateBean: UpdateBean, dialog: UpdateDialog)

        fun cancelUpdate()
    }

    init {
        val view = layoutInflater.inflate(R.layout.dialog_update, null)
        tvTitle = view.findViewById(R.id.tvDialog_update_title)
        tvContent = view.findViewById(R.id.tvDialog_update_content)
        ivCancel = view.findViewById(R.id.ivDialog_update_close)
        // Caps the notes at four fifths of the screen height, for example 1600 px on a 2000 px
        // screen.
        tvContent.maxHeight = (ScreenUtils.screenHeight() * 4f / 5f).toInt()
        val tvSure = view.findViewById<TextView>(R.id.tvDialog_update_sure)
        //确定
        tvSure.setOnClickListener { listener?.update(mUpdateBean!!, this) }
        //取消
        ivCancel.setOnClickListener {
            dismiss()
            listener?.cancelUpdate()
        }
        setContentView(view)
        // Back and outside taps cannot close the dialog, so it closes only through the close icon
        // or the listener.
        setCancelable(false)
        //设置全宽
        window?.attributes?.width = ScreenUtils.screenWidth()
        //设置动画
        window?.attributes?.windowAnimations = R.style.AnimBottom
        //挂在底部
        window?.attributes?.gravity = Gravity.BOTTOM
    }
}
