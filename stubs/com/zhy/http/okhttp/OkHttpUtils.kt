// Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): GET requests on OkHttp 3, with the
// callback's results handed to the main thread.
package com.zhy.http.okhttp

import android.os.Handler
import android.os.Looper
import com.zhy.http.okhttp.builder.GetBuilder
import okhttp3.OkHttpClient

object OkHttpUtils {
    val okHttpClient: OkHttpClient by lazy { OkHttpClient() }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun get(): GetBuilder = GetBuilder()

    fun runOnMain(f: () -> Unit) {
        if (Looper.myLooper() === Looper.getMainLooper()) f() else mainHandler.post { f() }
    }
}
