/*
 * Turns a long press on the web view into one onLongClick(link, image, page URL) call chosen by
 * the hit-test type. It consumes the press for images, links and linked images and declines
 * everything else.
 */
package com.obrevan.ypwebview

import android.os.Handler
import android.view.View
import android.webkit.WebView

class LongClickHandler(private val webView: YPWebView): View.OnLongClickListener {
    
    override fun onLongClick(view: View): Boolean {
        val hitTestResult = webView.hitTestResult
        return when (hitTestResult.type) {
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
                // For a linked image, extra holds the image URL. The link comes from
                // requestFocusNodeHref and is read from the message's url key right after the
                // request.
                val imageUrl = hitTestResult.extra
                val hrefMessage = Handler().obtainMessage()
                webView.requestFocusNodeHref(hrefMessage)
                val linkUrl = hrefMessage.data.getString("url")
                webView.onLongClick?.invoke(linkUrl, imageUrl, webView.url)
                true
            }
            else -> false
        }
    }
}
