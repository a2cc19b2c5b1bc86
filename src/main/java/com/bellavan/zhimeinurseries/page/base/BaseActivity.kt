/*
 * Base for screens sharing one root layout with a title bar. onCreate sets act_main_root,
 * configures the bar from the title, showBack() and actionText hooks, and inflates the subclass
 * layout into frameRootContent. It then calls begin() and wires the views from setViewListener to
 * one listener that passes the clicked id to onViewClicked. EventBus is opt-in through
 * registerEvent(): EventBean posts reach onEventBus, and onDestroy unregisters only after
 * registration.
 */
package com.bellavan.zhimeinurseries.page.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.utils.Logger
import com.bellavan.zhimeinurseries.utils.StatusBarUtil
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickListener
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickViewListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Subclasses supply layoutId, the title and begin(); the shared title bar comes from
 * act_main_root.
 */
abstract class BaseActivity : AppCompatActivity(), IPage {

    /**
     * Tagged with the runtime class name, so each subclass logs under its own name.
     */
    val logger = Logger.get(javaClass.name)

    @JvmName("logger")
    fun getLogger() = logger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_main_root)
        initTitle()
        layoutInflater.inflate(layoutId, findViewById<FrameLayout>(R.id.frameRootContent))
        StatusBarUtil.getInstance().setStatusTextColor(this, true)
        if (forcePortrait()) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // begin() runs after inflation so it can look up views, and setViewListener() is called
        // after begin(), so the views it returns may be prepared there.
        begin()
        setViewListener().forEach {
            it.setOnClickListener(onSingleClickViewListener)
        }
    }

    open val CLICK_DURATION = 200

    /**
     * One instance serves every view from setViewListener and forwards only the clicked view's id.
     */
    private val onSingleClickViewListener = OnSingleClickViewListener({ it?.let { onViewClicked(it.id) } }, CLICK_DURATION)

    open fun setViewListener(): List<View> {
        return emptyList()
    }

    abstract val title: String

    open fun onBackClick() {
        finish()
    }

    open fun showBack(): Boolean {
        return true
    }

    open fun onAction() {

    }

    /**
     * The hooks are read once at creation, and later changes are not picked up, apart from what
     * setAction changes.
     */
    private fun initTitle() {
        if (title.isNotBlank()) {
            findViewById<View>(R.id.title_).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTitle_title).text = title
        } else {
            findViewById<View>(R.id.title_).visibility = View.GONE
        }

        if (showBack()) {
            findViewById<ImageView>(R.id.ivTitle_back).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivTitle_back).setOnClickListener(OnSingleClickListener({ onBackClick() }))
        } else {
            findViewById<ImageView>(R.id.ivTitle_back).visibility = View.GONE
        }

        val action = actionText
        if (action.isNotBlank()) {
            findViewById<TextView>(R.id.tvTitle_action).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTitle_action).text = action
            findViewById<TextView>(R.id.tvTitle_action).setOnClickListener(OnSingleClickListener({ onAction() }))
        } else {
            findViewById<TextView>(R.id.tvTitle_action).visibility = View.GONE
        }
    }

    open val actionText: String
        get() = ""


    /**
     * Changes only visibility and text. The click handler for onAction is attached in initTitle,
     * and only when actionText was non-blank at creation.
     */
    protected fun setAction(action: String?) {
        if (action.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvTitle_action).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvTitle_action).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTitle_action).text = action
        }
    }

    open fun onViewClicked(viewId: Int) {

    }

    open fun forcePortrait() = true

    private var isRegisterEvent = false

    /**
     * Call at most once per instance, because EventBus rejects a second register of the same
     * subscriber. The flag lets onDestroy unregister only what was registered.
     */
    protected fun registerEvent() {
        isRegisterEvent = true
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onReceiveEvent(eventBean: EventBean) {
        onEventBus(eventBean)
    }

    open fun onEventBus(data: EventBean) {

    }

    override fun onResume() {
        super.onResume()
        logger.v("onResume")
    }

    override fun onStart() {
        super.onStart()
        logger.v("onStart")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRegisterEvent) {
            EventBus.getDefault().unregister(this)
        }
    }
}
