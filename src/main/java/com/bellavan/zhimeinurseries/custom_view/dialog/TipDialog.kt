/*
 * Shows a centered confirm dialog with a title, a message and sure and cancel buttons, and reports
 * a sure tap through onSure. Each show method first stores the title, content, cancel visibility
 * and a type tag in fields, then shows the dialog on fmManager. beginBusiness later copies those
 * fields into the views. The type tag comes back unchanged in onSure, so one instance can serve
 * several prompts, such as TIP_LOGOUT or TIP_CLEAR_CACHE.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickViewListener
import com.bellavan.zhimeinurseries.utils.resToString

class TipDialog(
    private val fmManager: FragmentManager,
    private val onSure: (String) -> Unit
) :
    BaseFragmentDialog() {
    override val layoutRes = R.layout.dialog_tip

    override val title = ""

    override val dialogWidth = ScreenUtils.viewWidthOfMarginScreen(60f)

    override val dialogGravity = Gravity.CENTER

    private var mType = ""
    private var mTitle = resToString(R.string.tip)
    private var mContent: String = ""
    private var mShowCancel: Boolean = true

    companion object {

        val TIP_LOGOUT = "tip_logout"
        val TIP_CLEAR_CACHE = "tip_clear_cache"
    }

    /**
     * Sure dismisses before calling onSure and passes the tag stored by the last show call; cancel
     * only dismisses.
     */
    private val onSingleClick = OnSingleClickViewListener({
        when (it?.id) {
            R.id.tvDialog_tip_cancel -> {
                dismiss()
            }
            R.id.tvDialog_tip_sure -> {
                dismiss()
                onSure.invoke(mType)
            }
        }
    })


    override fun beginBusiness() {
        log.d("beginBusiness")

        // Reads the fields set by the show methods, so they must be assigned before show is
        // called.
        requireView().findViewById<TextView>(R.id.tvDialog_tip_cancel).setOnClickListener(onSingleClick)
        requireView().findViewById<TextView>(R.id.tvDialog_tip_sure).setOnClickListener(onSingleClick)
        requireView().findViewById<TextView>(R.id.tvDialog_tip_title).text = mTitle
        requireView().findViewById<TextView>(R.id.tvDialog_tip_content).text = mContent

        // INVISIBLE rather than GONE keeps the cancel button's space in the layout.
        requireView().findViewById<TextView>(R.id.tvDialog_tip_cancel).visibility = if (mShowCancel) View.VISIBLE else View.INVISIBLE
    }

    /** 显示纯文本*/
    fun showContent(content: String, showCancel: Boolean = true, type: String = "") {
        log.d("showContent : $content | type = $type")
        mShowCancel = showCancel
        mContent = content
        mType = type
        //是否正在展示---首先关闭一遍//
        if (isShowing()) dismiss()
        //展示//
        show(fmManager)
    }

    /** 显示纯文本,只有一个按钮*/
    fun showContentNoCancel(content: String, type: String = "") {
        showContent(content, showCancel = false, type)
    }

    /** 显示带有标题的文本*/
    fun showWithTitle(title: String, content: String, type: String = "") {
        // showContent never resets mTitle, so this title stays for later calls on the same
        // instance.
        mTitle = title
        showContent(content, type = type)
    }

    /** 显示带有标题的文本 ,只有一个按钮*/
    fun showWithTitleNoCancel(title: String, content: String, type: String = "") {
        mTitle = title
        showContentNoCancel(content, type)
    }


}
