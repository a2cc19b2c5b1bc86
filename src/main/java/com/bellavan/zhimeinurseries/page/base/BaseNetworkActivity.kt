/*
 * Runs server calls through a lazily built Retrofit interface. It finds each interface method by
 * name, starts the call as an IO coroutine and delivers the result on the main thread. Both
 * INetwork entry points feed one private request method. That method can show a loading indicator,
 * waits on the call's Deferred, then passes either the message or the data to the success
 * callback, or the status and message to the failure callback. Every started job is kept so
 * onDestroy can cancel it.
 */
package com.bellavan.zhimeinurseries.page.base

import com.bellavan.zhimeinurseries.bean.response.BaseDataResponse
import com.bellavan.zhimeinurseries.bean.response.BaseResponse
import com.bellavan.zhimeinurseries.bean.response.IResponse
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.encryptFromMap
import com.bellavan.zhimeinurseries.utils.network.Api
import com.bellavan.zhimeinurseries.utils.network.INetwork
import com.bellavan.zhimeinurseries.utils.network.RetrofitUtils
import com.bellavan.zhimeinurseries.utils.toJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Description 封装Activity网络请求
 */
abstract class BaseNetworkActivity : BaseLoadingActivity(), INetwork
{
    // A response whose status is not this value goes down the failure path, and its msg is shown
    // as a toast.
    protected val HTTP_SUCCESS_STATUS = 1

    /**
     * 签名
     */
    fun signPair(params: Map<String, String>) = "sign" to params.encryptFromMap()

    /**
     * 时间戳
     */
    fun timestampPair() = "timestamp" to System.currentTimeMillis().toString()

    // The interface is built on the first request, so an activity that never sends one never
    // creates it.
    private val api: Api by lazy { RetrofitUtils.getApi() }

    // Jobs are added on each request and never removed, so finished jobs stay listed until
    // onDestroy cancels them all.
    private val jobList = arrayListOf<Job>()

    override fun requestApi(
        methodName: String,
        params: Array<Pair<String, String>>,
        showLoading: Boolean,
        response: ((String) -> Unit)?,
        onFail: ((status: Int, desc: String) -> Unit)?
    )
    {
        request(methodName, *params, showLoading = showLoading, response = response, onFail = onFail)
    }

    override fun <T> requestDataApi(
        methodName: String,
        params: Array<Pair<String, String>>,
        showLoading: Boolean,
        response: ((T) -> Unit)?,
        onFail: ((status: Int, desc: String) -> Unit)?
    )
    {
        request(methodName, *params, showLoading = showLoading, response = response, onFail = onFail)
    }

    private fun <T> request(
        methodName: String,
        vararg params: Pair<String, String>,
        showLoading: Boolean,
        response: ((T) -> Unit)? = null,
        onFail: ((status: Int, desc: String) -> Unit)? = null
    )
    {
        logger.e("【Request】$methodName  params : ${params.toJSON()}")
        if (showLoading)
        {
            showLoading()
        }
        try
        {
            // The scope is new for each call and not tied to the activity, so only this list lets
            // the calls be cancelled.
            jobList.add(CoroutineScope(Dispatchers.IO).launch {
                // The named method must take a single Map and return a Deferred of an IResponse.
                // The pairs become that map, and a repeated key keeps its last value: "a" to "1"
                // and then "a" to "2" sends a=2.
                val res = try {
                    (api.javaClass.getMethod(methodName, Map::class.java).invoke(
                        api,
                        params.toMap()
                    ) as Deferred<out IResponse>).await()
                } catch (e: Exception) {
                    // An unknown method name or a network or HTTP error ends the request here.
                    e.printStackTrace()
                    // Loading UI and callbacks are only touched on the main thread, both here and
                    // after success.
                    withContext(Dispatchers.Main) {
                        if (showLoading) dismissLoading()
                        onFail?.invoke(-1, "try catch : ${e.message}")
                    }
                    return@launch
                }
                logger.e("【Request】$methodName  response : status = ${res.status} | msg = ${res.msg}")

                withContext(Dispatchers.Main) {
                    if (showLoading)
                    {
                        dismissLoading()
                    }

                    if (res.status != HTTP_SUCCESS_STATUS)
                    {
                        AppToast.toast(res.msg)
                        onFail?.invoke(res.status, res.msg)
                    }
                    else
                    {
                        // 若返回类型是String，仅返回msg
                        when (res)
                        {
                            is BaseResponse -> response?.let { it.invoke(res.msg as T) }
                            is BaseDataResponse<*> ->
                            {
                                logger.e("【Request】$methodName  response : data = ${res.data.toJSON()}")
                                response?.let { it.invoke(res.data as T) }
                            }
                        }
                    }
                }
            })
        }
        catch (e: Exception)
        {
            // Only a failure while launching lands here, and its callback runs on the caller's
            // thread. Failures inside the coroutine are handled by the inner catch.
            e.printStackTrace()
            onFail?.invoke(-1, "try catch : ${e.message}")
        }
    }

    override fun onDestroy()
    {
        super.onDestroy()
        jobList.forEach {
            it.cancel()
        }
        // The loading indicator is dismissed even if no request showed it.
        dismissLoading()
    }
}
