/*
 * Base for bottom-style dialogs: subclasses supply a content layout, a title and beginBusiness,
 * and the base wraps that content in a shared frame with a title bar. onCreateDialog creates the
 * Dialog and stores it in mDialog before onCreateView runs. onCreateView then sizes, positions and
 * animates the window and inflates the frame plus the subclass layout. onViewCreated fills or
 * hides the title and calls beginBusiness, and each onResume calls onViewReady. show(fm) adds the
 * fragment once and afterwards only shows the existing dialog again.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.NonNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.Logger
import com.bellavan.zhimeinurseries.utils.ScreenUtils

abstract class BaseFragmentDialog : DialogFragment() {

    @get:LayoutRes
    abstract val layoutRes: Int

    @get:NonNull
    abstract val title: String

    /**
     * 业务流程处理 在 onCreateDialog 之后
     */
    abstract fun beginBusiness()

    protected lateinit var mDialog: Dialog

    protected val log = Logger.get(javaClass.name)

    private lateinit var mRootView: View

    /**
     * Set by the first show(fm), so later calls show mDialog again instead of adding the fragment
     * again.
     */
    private var hasCreate = false

    open val cancelAble: Boolean = false

    open val dialogWidth: Int = ScreenUtils.screenWidth()

    /**
     * -1 keeps the window's default height; any other value is written to the window attributes.
     */
    open val dialogHeight: Int = -1

    open val dialogGravity: Int = Gravity.BOTTOM

    /**
     * Set to -1 to leave the window animation unchanged.
     */
    open val dialogAnim: Int = R.style.AnimBottom

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        log.d("onCreateView")
        setCancelable(this.cancelAble)
        // Depends on onCreateDialog having run first, because mDialog is lateinit and throws if
        // read before it is set.
        this.mDialog.window!!.setGravity(this.dialogGravity)
        this.mDialog.window!!.attributes.width = this.dialogWidth
        if (this.dialogHeight != -1) {
            this.mDialog.window!!.attributes.height = this.dialogHeight
        }
        log.d("onCreateView dialogHeight = ${dialogHeight}")
        if (dialogAnim != -1) {
            this.mDialog.window!!.attributes.windowAnimations = dialogAnim
        }
        setStyle(STYLE_NO_TITLE, R.style.DialogNormal)
        this.mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Replaces the root inflated in onCreateDialog, so later lookups such as the title in
        // onViewCreated find this instance; the subclass layout goes into its frameDialog_content
        // container.
        mRootView= inflater.inflate(R.layout.fragment_dialog_base, null)
        inflater.inflate(layoutRes, null).also {
            mRootView.findViewById<FrameLayout>(R.id.frameDialog_content).addView(it)
        }
        return this.mRootView
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        log.d("onCreateDialog")
        this.mRootView = LayoutInflater.from(context)
            .inflate(R.layout.fragment_dialog_base, null)
        this.mDialog = super.onCreateDialog(savedInstanceState)
        this.mDialog.setContentView(this.mRootView)
        return this.mDialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        log.d("onViewCreated")
        mRootView.findViewById<TextView>(R.id.tvDialog_title).also {
            // A blank title hides the title view entirely instead of showing empty text.
            if (title.isBlank())
                it.visibility = View.GONE
            else
                it.text = title
        }
        beginBusiness()
    }

    fun show(fm: FragmentManager?) {
        if (hasCreate) {
            mDialog.show()
        } else if (fm != null) {
            show(fm, null)
            hasCreate = true
        }
    }

    fun isShowing(): Boolean {
        // Checks initialization first, so it can be called before any dialog exists without a
        // lateinit exception.
        return this::mDialog.isInitialized && hasCreate && mDialog.isShowing
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        log.d("onActivityCreated")
    }


    override fun onResume() {
        super.onResume()
        log.d("onResume")
        this.onViewReady()
    }

    /**
     * show() 方法调用后执行
     */
    open fun onViewReady() {

    }

    override fun onStart() {
        super.onStart()
        log.d("onStart")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        log.d("onHiddenChanged : $hidden")
    }

    override fun onDestroy() {
        super.onDestroy()
        log.d("onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        log.d("onDestroyView")
    }

}
