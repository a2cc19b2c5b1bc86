/*
 * Fragment counterpart of BaseActivity, without the title bar. onCreateView inflates layoutId, and
 * onViewCreated wires the views from setViewListener to a shared listener that forwards ids to
 * onViewClicked, then calls begin(). EventBus is opt-in through registerEvent(): EventBean posts
 * go to onEventBus, and onDestroy unregisters only when registration happened.
 */
package com.bellavan.zhimeinurseries.page.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.utils.Logger
import com.bellavan.zhimeinurseries.utils.listener.OnSingleClickViewListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseFragment : Fragment(), IPage {
    val logger = Logger.get(javaClass.name)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logger.v("onCreateView")
        return inflater.inflate(layoutId, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.v("onViewCreated")

        // Unlike BaseActivity, listeners are attached before begin(), so the views returned must
        // already exist in the inflated layout and not be created in begin().
        setViewListener().forEach {
            it.setOnClickListener(onSingleClickViewListener)
        }
        begin()
    }

    override fun onResume() {
        super.onResume()
        logger.v("onResume")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        logger.v("onHiddenChanged : $hidden")
    }

    open val CLICK_DURATION = 200

    private val onSingleClickViewListener = OnSingleClickViewListener({ it?.let { onViewClicked(it.id) } }, CLICK_DURATION)

    open fun onViewClicked(viewId: Int) {

    }

    open fun setViewListener(): List<View> {
        return emptyList()
    }

    private var isRegisterEvent = false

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


    /**
     * Unregistering here rather than in onDestroyView keeps the fragment subscribed while its view
     * is torn down, so onEventBus can run when there is no view.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isRegisterEvent) {
            EventBus.getDefault().unregister(this)
        }
    }
}
