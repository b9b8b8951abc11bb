/*
 * Builds the Retrofit client for the backend and gives out UserService proxies. The client is kept
 * in retrofit and rebuilt only when baseUrl, read from the system property on every call, differs
 * from the one it was built with. Callbacks reach the main thread by posting to a Handler on the
 * main looper.
 */
package com.talnenia.connect.retrofit

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiUtils {
    /** The backend's address: the "talnenia.baseUrl" system property, if set. */
    val baseUrl: String
        get() = System.getProperty("talnenia.baseUrl", "https://dev.learning.example/")

    private var retrofit: Retrofit? = null

    @JvmStatic
    fun getUserService(): UserService {
        // The first call finds null and builds; later calls reuse the client until the property
        // changes, which forces a rebuild.
        if (retrofit?.baseUrl()?.toString() != baseUrl) {
            val main = Handler(Looper.getMainLooper())
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                // Retrofit picks the main thread by itself only on Dalvik
                .callbackExecutor { main.post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        // Every call creates a new proxy over the shared client.
        return retrofit!!.create(UserService::class.java)
    }
}
