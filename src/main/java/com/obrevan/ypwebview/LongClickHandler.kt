package com.obrevan.ypwebview

import android.os.Handler
import android.view.View
import android.webkit.WebView

class LongClickHandler(private val webView: YPWebView): View.OnLongClickListener {
    
    override fun onLongClick(view: View): Boolean {
        val hitTestResult = webView.hitTestResult
        val type = hitTestResult.type
        val imgOrLinkType = when (type) {
            WebView.HitTestResult.IMAGE_TYPE -> {
                hitTestResult.extra.let {
                    webView.onLongClick?.invoke(null, it, webView.url)
                }
                true
            }
            WebView.HitTestResult.SRC_ANCHOR_TYPE -> {
                hitTestResult.extra.let {
                    webView.onLongClick?.invoke(it, null, webView.url)
                }
                true
            }
            WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                val url = hitTestResult.extra
                val imgUrl = Handler().obtainMessage()
                webView.requestFocusNodeHref(imgUrl)
                val imageUrl = imgUrl.data.getString("url")
                webView.onLongClick?.invoke(imageUrl, url, webView.url)
                true
            }
            else -> false
        }
        return imgOrLinkType
    }
}
