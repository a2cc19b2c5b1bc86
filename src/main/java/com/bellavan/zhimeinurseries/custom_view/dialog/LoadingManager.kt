/*
 * Keeps at most one LoadingDialog per FragmentManager: show skips managers already in the map and
 * records each new dialog, while dismiss closes the dialog and forgets the entry, so the next show
 * creates a fresh one.
 */
package com.bellavan.zhimeinurseries.custom_view.dialog

import androidx.fragment.app.FragmentManager
import java.util.HashMap

object LoadingManager {

    private val loadingMap = HashMap<FragmentManager, LoadingDialog>()

    fun show(fragmentManager: FragmentManager?) {
        if (null == fragmentManager) {
            return
        }
        if (loadingMap.containsKey(fragmentManager)) {
            // Loading have shown
            return
        }
        val dialog = LoadingDialog().apply {
            show(fragmentManager)
        }
        loadingMap[fragmentManager] = dialog
    }

    fun dismiss(fragmentManager: FragmentManager?) {
        if (null == fragmentManager) {
            return
        }
        if (loadingMap.containsKey(fragmentManager)) {
            val loadingDialog = loadingMap[fragmentManager]!!
            if (loadingDialog.isShowing()) {
                loadingDialog.dismissAllowingStateLoss()
            }
            // Dropped even if not showing, so a stale entry never blocks later show calls.
            loadingMap.remove(fragmentManager)
        }
    }
}
