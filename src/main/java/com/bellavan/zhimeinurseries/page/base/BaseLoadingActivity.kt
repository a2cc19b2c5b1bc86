/*
 * Shows and hides the shared loading dialog through LoadingManager on this activity's fragment
 * manager.
 */
package com.bellavan.zhimeinurseries.page.base

import com.bellavan.zhimeinurseries.custom_view.dialog.LoadingManager

abstract class BaseLoadingActivity : BaseActivity() {

    fun showLoading() {
        LoadingManager.show(supportFragmentManager)
    }

    fun dismissLoading() {
        LoadingManager.dismiss(supportFragmentManager)
    }

}
