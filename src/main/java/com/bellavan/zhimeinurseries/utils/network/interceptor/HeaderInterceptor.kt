/*
 * Adds the stored user token and a fixed "source" header of "0" to each outgoing OkHttp request,
 * then passes it down the chain, printing and rethrowing any I/O failure.
 */
package com.bellavan.zhimeinurseries.utils.network.interceptor

import com.bellavan.zhimeinurseries.utils.mmkv.UserManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // OkHttp's header() replaces any header of the same name that is already on the request.
        val request: Request =
            chain.request()
                .newBuilder()
                .header(
                    "token",
                    UserManager.getUserToken()
                )
                .header("source","0")
                .build()
        var response: Response? = null
        try {
            response = chain.proceed(request)
        } catch (e: IOException) {
            e.printStackTrace()
            // Rethrowing means the non-null assertion below runs only after proceed returned a
            // response.
            throw e
        }
        return response!!
    }
}
