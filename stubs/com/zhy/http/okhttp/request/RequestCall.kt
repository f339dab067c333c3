// Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): runs a request on OkHttp;
// onBefore, onError and onResponse reach the callback on the main thread, the body is parsed off it.
package com.zhy.http.okhttp.request

import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.Callback
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class RequestCall(private val request: Request, private val id: Int = 0) {

    fun <T> execute(callback: Callback<T>) {
        OkHttpUtils.runOnMain { callback.onBefore(request, id) }
        val call = OkHttpUtils.okHttpClient.newCall(request)
        call.enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                OkHttpUtils.runOnMain { callback.onError(call, e, id) }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!it.isSuccessful) {
                        val e = IOException("request failed, response's code is : " + it.code())
                        OkHttpUtils.runOnMain { callback.onError(call, e, id) }
                        return
                    }
                    val result = try {
                        callback.parseNetworkResponse(it, id)
                    } catch (e: Exception) {
                        OkHttpUtils.runOnMain { callback.onError(call, e, id) }
                        return
                    }
                    OkHttpUtils.runOnMain { callback.onResponse(result, id) }
                }
            }
        })
    }
}
