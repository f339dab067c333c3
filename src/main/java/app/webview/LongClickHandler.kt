/*
 * Turns long presses on an X5 web view into calls to its onLongClick callback. The callback gets
 * three arguments in order: the link URL, the image URL and the current page URL.
 */
package app.webview

import android.os.Handler
import android.view.View
import com.tencent.smtt.sdk.WebView
import com.obrevan.ypwebview.YPWebViewX5

class LongClickHandler(ypWebView: YPWebViewX5): View.OnLongClickListener {
    private val webView = ypWebView

    override fun onLongClick(view: View?): Boolean {
        val hit = webView.hitTestResult
        // An image gives (null, image, page). An image inside a link gives (link, image, page). A
        // plain link gives (link, null, page). Any other hit returns false, so the long press is
        // not consumed.
        when (hit.type) {
            WebView.HitTestResult.IMAGE_TYPE -> {
                // 获取图片的链接
                val extra = hit.extra
                if (webView.onLongClick != null) {
                    webView.onLongClick?.invoke(null, extra, webView.url)
                }

                return true
            }
            WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                val extra = hit.extra
                val message = Handler().obtainMessage()

                webView.requestFocusNodeHref(message)

                // The link URL is read from the message's data bundle under the key "url".
                val url = message.data.getString("url")
                if (webView.onLongClick != null) {
                    webView.onLongClick?.invoke(url, extra, webView.url)
                }

                return true
            }
            WebView.HitTestResult.SRC_ANCHOR_TYPE -> {
                val extra = hit.extra
                if (webView.onLongClick != null) {
                    webView.onLongClick?.invoke(extra, null, webView.url)
                }

                return true
            }

            else -> return false
        }
    }
}
