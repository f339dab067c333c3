// Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): what a request reports to.
package com.zhy.http.okhttp.callback

import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

abstract class Callback<T> {
    open fun onBefore(request: Request, id: Int) {
    }

    open fun inProgress(progress: Float, total: Long, id: Int) {
    }

    abstract fun parseNetworkResponse(response: Response, id: Int): T

    abstract fun onError(call: Call, e: Exception, id: Int)

    abstract fun onResponse(response: T, id: Int)
}
