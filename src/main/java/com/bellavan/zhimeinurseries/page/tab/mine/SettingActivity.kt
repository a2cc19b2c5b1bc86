/*
 * Settings screen whose clickable rows open other screens or web pages, or ask for confirmation in
 * a TipDialog before acting. The views listed by setViewListener are matched by id in
 * onViewClicked. Version upgrade is a chain: updateVersion asks the server, updateApk compares
 * version strings part by part, and the lazily built UpdateDialog passes the chosen update to
 * DownLoadService. Confirming logout clears the stored user, opens the login screen and closes
 * this one.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.content.Intent
import android.net.Uri
import android.view.View
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.UpdateBean
import com.bellavan.zhimeinurseries.custom_view.dialog.TipDialog
import com.bellavan.zhimeinurseries.custom_view.dialog.TipDialog.Companion.TIP_LOGOUT
import com.bellavan.zhimeinurseries.custom_view.dialog.UpdateDialog
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.service.DownLoadService
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.CacheUtil
import com.bellavan.zhimeinurseries.utils.openActivity
import com.bellavan.zhimeinurseries.utils.openH5WithUrl
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import kotlinx.android.synthetic.main.act_setting.*

class SettingActivity : BaseNetworkActivity() {
    override val title = resToString(R.string.setting)
    override val layoutId = R.layout.act_setting

    override fun begin() {

    }

    // Every view listed here needs a branch in onViewClicked, because the when has no else and an
    // unmatched id does nothing.
    override fun setViewListener() = listOf<View>(
        consSetting_aboutUs,
        consSetting_priva,
        consSetting_user,
        consSetting_pwd,
        consSetting_version,
        consSetting_cache,
        tvSetting_logout,
        consSetting_log_out
    )

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            //关于我们
            R.id.consSetting_aboutUs -> openActivity(AboutUsActivity::class.java)
            //隐私协议
            R.id.consSetting_priva -> openH5WithUrl(C.H5.PRIVATE_POLICY, resToString(R.string.private_agreement))
            //用户协议
            R.id.consSetting_user -> openH5WithUrl(C.H5.REGISTER_AGREEMENTS, resToString(R.string.user_agreement))
            //修改密码
            R.id.consSetting_pwd -> {
            }
            //清理缓存
            R.id.consSetting_cache -> TipDialog(supportFragmentManager) {
                // The toast text depends on the Boolean that clearAllCache returns, and the
                // clearing runs in the TipDialog callback rather than on the click itself.
                AppToast.toast(if (CacheUtil.clearAllCache(applicationContext)) resToString(R.string.clear_cache_success) else resToString(R.string.clear_cache_fail))
            }.showContent(resToString(R.string.sure_clear_cache))
            //版本升级
            R.id.consSetting_version -> updateVersion()
            //退出登录
            R.id.tvSetting_logout -> {
                // The TIP_LOGOUT tag is what the callback in mTipDialog checks, and each read of
                // the getter builds a new dialog for this question.
                mTipDialog.showContent(resToString(R.string.sure_logout), true, TIP_LOGOUT)
            }
            //拨打电话
            R.id.consSetting_log_out -> {
                TipDialog(supportFragmentManager){
                    // ACTION_DIAL opens the dialer with the number filled in instead of placing
                    // the call, so no call permission is used here.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000-000"))
                    startActivity(intent)
                }.showContent(resToString(R.string.sure_clear_logout))
            }
        }
    }

    // A new dialog for each question: a TipDialog once dismissed can't be shown again (its cancel
    // would no longer close it).
    private val mTipDialog get() = TipDialog(supportFragmentManager) {
        // Any other tag is ignored. The user data is cleared before login opens, and finish
        // removes this screen from the back stack.
        if (it == TIP_LOGOUT) {
            UserManager.clear()
            openActivity(LoginActivity::class.java)
            finish()
        }
    }

    /**
     * 更新应用
     */
    private fun updateApk(updateBean: UpdateBean) {
        val updateUrl = updateBean.app_address
        // A blank download address is treated as no update, so no version comparison is made.
        if (updateUrl.isBlank()) {
            AppToast.toast(resToString(R.string.no_update_version))
            return
        }
        val localVersionName = C.getVersionName()
        val lastVersionName = updateBean.app_version
        // Each dot-separated part is read as the number its leading digits make, so "1.10.0"
        // becomes [1, 10, 0] and "1.2.0-beta" [1, 2, 0]; a missing part counts as 0.
        fun parts(name: String) = name.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        val localVersion = parts(localVersionName)
        val lastVersion = parts(lastVersionName)
        // For local "1.9.3" and server "1.10", the parts are [1,9,3] and [1,10]. Index 0 gives 0
        // and index 1 gives 1, so diff is 1 and the dialog shows. For local "2.0" and server
        // "1.9.9", the first nonzero difference is -1, which gives the toast.
        val diff = (0 until maxOf(localVersion.size, lastVersion.size))
            .map { lastVersion.getOrElse(it) { 0 } - localVersion.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
        logger.i("localVersionName:$localVersionName ;  lastVersionName:$lastVersionName ; localVersion:$localVersion ; lastVersion:$lastVersion")
        // The dialog shows only when the server version is strictly higher, at the first part that
        // differs. An equal version counts as up to date.
        if (diff > 0) {
            updateDialog.setInfo(updateBean).show()
        } else {
            AppToast.toast(resToString(R.string.no_update_version))
        }
    }

    // Built once on first use and reused for later checks, while setInfo loads the latest
    // UpdateBean before each show.
    private val updateDialog: UpdateDialog by lazy {
        UpdateDialog(this, object : UpdateDialog.OnUpdateListener {
            override fun cancelUpdate() {
            }

            override fun update(updateBean: UpdateBean, dialog: UpdateDialog) {
                // The download continues in the service after the dialog closes. For putExtra to
                // accept UpdateBean, it has to be Serializable or Parcelable.
                startService(
                    Intent(this@SettingActivity, DownLoadService::class.java)
                        .putExtra(C.Key.KEY_UPDATE_DATA, updateBean)
                )
                AppToast.toast(resToString(R.string.update_apk_in_background))
                dialog.dismiss()
            }

        })
    }

    /**
     * 版本更新
     */
    private fun updateVersion() {
        // The request sends the installed version name with version_type "0". A null response is
        // skipped, so no toast appears in that case.
        requestDataApi<UpdateBean>(
            methodName = "updateAppVersion",
            params = arrayOf(
                "version" to C.getVersionName(),
                "version_type" to "0"
            ), response = {
            it?.let {
                updateApk(it)
            }
        })
    }

}
