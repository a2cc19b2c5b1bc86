/*
 * Lets fragments make network calls by delegating INetwork requests and the loading dialog to the
 * host activity. It also helps build request parameters with sign and timestamp pairs.
 */
package com.bellavan.zhimeinurseries.page.base

import com.bellavan.zhimeinurseries.utils.encryptFromMap
import com.bellavan.zhimeinurseries.utils.network.INetwork

abstract class BaseNetWorkFragment : BaseFragment(), INetwork {

    protected fun signPair(params: Map<String, String>): Pair<String, String> {
        return Pair("sign", params.encryptFromMap())
    }

    protected fun timestampPair(): Pair<String, String> {
        // Milliseconds since the epoch, as a decimal string.
        return Pair("timestamp", System.currentTimeMillis().toString())
    }

    /**
     * The host must be a BaseLoadingActivity, and the cast throws if the fragment is detached or
     * hosted elsewhere.
     */
    protected fun showLoading() {
        (activity as BaseLoadingActivity).showLoading()
    }

    fun dismissLoading() {
        (activity as BaseLoadingActivity).dismissLoading()
    }

    /**
     * Requires an attached BaseNetworkActivity host, else the cast throws. All arguments pass
     * through unchanged.
     */
    override fun requestApi(
        methodName: String,
        params: Array<Pair<String, String>>,
        showLoading: Boolean,
        response: ((String) -> Unit)?,
        onFail: ((errCode: Int, errMsg: String) -> Unit)?
    ) {
        (activity as BaseNetworkActivity).requestApi(methodName, params, showLoading = showLoading, response = response, onFail = onFail)
    }

    override fun <T> requestDataApi(
        methodName: String,
        params: Array<Pair<String, String>>,
        showLoading: Boolean,
        response: ((T) -> Unit)?,
        onFail: ((errCode: Int, errMsg: String) -> Unit)?
    ) {
        (activity as BaseNetworkActivity).requestDataApi(methodName, params, showLoading = showLoading, response = response, onFail = onFail)
    }

}
