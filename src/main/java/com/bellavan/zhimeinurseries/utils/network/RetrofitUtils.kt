/*
 * Builds Retrofit clients for the backend's Api interface and runs blocking calls off the caller's
 * path. getOkHttpClient and createRetrofit set up the HTTP stack, and getApi or
 * getApiWithoutCallAdapter fill the shared api field on first use. execute wraps one Call in an Rx
 * Observable and applies RxSchedulers.threadToMain. It then routes the response code to onSuccess
 * or onFail, and calls onComplete only when the stream finishes without error.
 */
package com.bellavan.zhimeinurseries.utils.network

import com.bellavan.zhimeinurseries.bean.response.Code
import com.bellavan.zhimeinurseries.bean.response.Response
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.Logger
import com.bellavan.zhimeinurseries.utils.toJSON
import com.bellavan.zhimeinurseries.utils.network.interceptor.HeaderInterceptor
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 *
 * @Description: Retrofit工厂
 */
object RetrofitUtils {
    /**
     * Milliseconds, so 20000 gives 20 seconds each for connect, read and write.
     */
    private const val TIME_OUT = 20000L
    /**
     * The backend's address, a setting: the system property "api.base.url" points the app at another server
     * (the start command and the tests point it at the backend stand-in on this machine).
     */
    private val BASE_URL = System.getProperty("api.base.url") ?: "https://app.nurseries.example"
    /**
     * One cached instance is shared by getApi and getApiWithoutCallAdapter, so whichever runs first decides the
     * instance both return afterwards.
     */
    private var api: Api? = null
    private val log = Logger["RetrofitUtils"]
    private fun getOkHttpClient(): OkHttpClient {
        // HeaderInterceptor is added before the logging interceptor, so the logging interceptor
        // receives the request after HeaderInterceptor has run.
        return OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true) //错误重连
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(HttpLoggingInterceptor())
            .build()
    }

    /**
     * The coroutine call adapter lets Api methods return Deferred as well as plain Call.
     */
    private fun createRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .addConverterFactory(GsonConverterFactory.create())
        .client(getOkHttpClient())
        .build()

    fun getApi(): Api {
        if (api == null) {
            api = createRetrofit().create(Api::class.java)
        }
        return api!!
    }

    /**
     * Without the coroutine adapter, only Api methods returning Call or a converted body work when
     * this builds the instance.
     */
    fun getApiWithoutCallAdapter(): Api {
        if (api == null) {
            api = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttpClient())
                .build().create(Api::class.java)
        }
        return api!!
    }

    fun <T> execute(
        call: Call<out Response<T>>,
        toastError: Boolean = true,
        onSuccess: ((String?) -> Unit),
        onFail: (() -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ) {
        // call.execute() blocks the thread it runs on. A null body makes the !! throw, and Rx
        // routes that to the error callback below.
        Observable.create<Response<T>> { emitter ->
            val response = call.execute().body()!!
            emitter.onNext(response)
            emitter.onComplete()
        }
            .compose(RxSchedulers.threadToMain())
            .subscribe({
                log.e("execute -> ${it.toJSON()}")
                // onSuccess receives the response's msg, not its data.
                if (it.code == Code.SUCCESS.code) {
                    onSuccess(it.msg)
                } else {
                    // toastError only silences this business-failure toast; the error callback
                    // below always shows its toast.
                    if (toastError) AppToast.toast(it.msg)
                    onFail?.let { fail -> fail() }
                }
            }, { e ->
                (e as java.lang.Throwable).printStackTrace()
                AppToast.toast("服务器错误")
                log.e(e?.message ?: "http execute on Error")
                onFail?.let { fail ->
                    fail()
                }
            }, {
                // Runs only after onNext without error, so onComplete is skipped whenever the
                // error callback fires.
                log.e("onComplete")
                onComplete?.let { complete ->
                    complete()
                }
            })
    }
}
