/*
 * Builds a non-cancelable privacy-consent dialog whose content text carries two styled, clickable
 * titles, and routes every user action to the optional OnPrivacyListener. The confirm and cancel
 * buttons each dismiss the dialog before calling sure or disagree, while the two titles call
 * agreementUser and agreementPrivate without closing it.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.MySpannableString
import com.bellavan.zhimeinurseries.utils.ScreenUtils

class PrivacyDialog(context: Context?, listener: OnPrivacyListener?) : Dialog(context!!,R.style.dialogTransparent) {

    private val dialogWidth = ScreenUtils.viewWidthOfMarginScreen(40f)

    private val tvTitle: TextView

    private val tvContent: TextView

    private val tvCancel: TextView

    init {
        val view = layoutInflater.inflate(R.layout.dialog_privacy, null)
        tvTitle = view.findViewById(R.id.tvDialog_privacy_title)
        tvContent = view.findViewById(R.id.tvDialog_privacy_content)
        tvCancel = view.findViewById(R.id.tvDialog_tip_cancel)
        // Caps the content height at four fifths of the screen height (a 2000 px screen gives
        // 1600), so long text stays inside the dialog.
        ScreenUtils.screenHeight().apply {
            tvContent.maxHeight = (this * 4f / 5f).toInt()
        }

        tvContent.text = MySpannableString(getContext(),"1.为向您提供交易、服务等相关功能或服务，我们会收集、使用您的必要信息；\n" + "2.我们会遵循隐私政策、使用信息，但不会因同意本隐私政策而采用强制捆绑的方式收集信息；\n" + "3.在仅浏览时，为保障服务所必须，我们会收集设备信息与日志信息用于推送内容；\n" + "4.通讯录、GPS、摄像头、相册权限均不会默认开启，只有经过明示授权才会在为实现功能或服务时使用，不会在功能或服务不需要时而通过您授权的权限收集信息。您可以查看完整的《用户协议》和《隐私政策》。")
            .first("《用户协议》").size(16).onClick(tvContent){listener?.agreementUser()}.textColor(R.color.red)
            .first("《隐私政策》").size(16).onClick(tvContent){listener?.agreementPrivate()}.textColor(R.color.red)

        view.findViewById<TextView>(R.id.tvDialog_tip_sure).setOnClickListener {
            dismiss()
            listener?.sure()
        }
        tvCancel.setOnClickListener {
            dismiss()
            listener?.disagree()
        }

        // Window attributes are set only after setContentView, and setCancelable(false) stops back
        // presses and outside touches from closing the dialog.
        setContentView(view)
        setCancelable(false)
        window?.attributes?.apply {
            width = dialogWidth
        }
        window?.attributes?.apply {
            windowAnimations = R.style.AnimBottom
        }
        window?.attributes?.apply {
            gravity = Gravity.CENTER
        }


    }

/**
 * Any callback may be skipped, since the listener passed in is nullable.
 */
interface OnPrivacyListener {
    fun agreementUser()

    fun agreementPrivate()

    fun sure()
    fun disagree()
}
}
