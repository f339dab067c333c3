/*
 * Handles download requests from an X5 web view. When the view has an onDownloadFile callback, it
 * passes all five download details to it. Otherwise it opens the URL in an external browsable
 * activity.
 */
package app.webview

import android.content.Intent
import android.net.Uri
import com.tencent.smtt.sdk.DownloadListener
import com.obrevan.ypwebview.YPWebViewX5

class DownloadHandler(ypWebView: YPWebViewX5) : DownloadListener {
    private val webView = ypWebView

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long
    ) {
        if (webView.onDownloadFile != null) {
            webView.onDownloadFile?.invoke(url, userAgent, contentDisposition, mimeType, contentLength)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            try {
                intent.data = Uri.parse(url)
                // If the URL is null or cannot be parsed, or no app can handle it, the exception
                // is printed and the download is dropped.
                webView.context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
