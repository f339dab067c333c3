// Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): builds a GET request.
package com.zhy.http.okhttp.builder

import com.zhy.http.okhttp.request.RequestCall
import okhttp3.Request

class GetBuilder {
    private var url: String? = null

    fun url(url: String): GetBuilder = apply { this.url = url }

    fun build(): RequestCall = RequestCall(Request.Builder().url(url!!).get().build())
}
