/*
 * A system WebViewClient for a YPWebView. It sends non-web URLs to the app's handlers or to
 * external activities, and cancels any load that hits an SSL error. After each page finishes, it
 * reports the page's meta description through _dsbridge, persists cookies and calls the view's
 * onPageFinished. Main-frame load errors and HTTP errors go to onLoadError and onHttpError.
 */
package app.webview

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.AppGlobals
import app.ui.handleSpecialScheme
import app.ui.handleSuperUrl
import com.obrevan.ypwebview.YPWebView

class SystemWebViewClient(ypWebView: YPWebView): WebViewClient() {
    val webView = ypWebView

    /**
     * Returns true when the URL is consumed here and must not load, and false when the view should
     * load it; a null URL gives false. The checks run in order and the first match wins: web
     * schemes load, then handleSpecialScheme runs, then handleSuperUrl, then an external intent.
     */
    fun handleUrl(url:String?):Boolean{
        if (url == null) {
            return false
        }

        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://") || url.startsWith("file://")) {
            return false
        }

        // The view's context must be an Activity, or this cast throws before any handler runs.
        val activity = (webView.context as Activity)

        // 处理自定义的表单url，如 tel: 打开拨号键盘
        if (handleSpecialScheme(activity, url)) {
            return true
        }

        // 处理自定义的src_url和jump_url
        if (handleSuperUrl(url)) {
            return true
        }

        // 处理自定义Scheme
        if (webView.options.allowCustomScheme) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector leaves the intent implicit. Only activities
                // whose filters match the URL and the BROWSABLE category can receive it.
                intent.component = null
                intent.selector = null
                if (webView.context != null) {
                    val activity = (webView.context as Activity)
                    activity.startActivity(intent)
                }

            } catch (e: Exception) {
                // do nothing...
            }

        } else {
            Log.v(AppGlobals.logTag, "自定义Scheme被禁止 url:" + url)
        }

        // Any non-web URL that reaches this point counts as handled, even when the intent failed
        // or custom schemes are off, so the view never loads it.
        return true
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        if (handler != null) {
            // A certificate error always cancels the load; it never proceeds.
            handler.cancel()
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
        super.onPageStarted(view, url, bitmap)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // The script returns the content of the first meta tag named description, or "" if there
        // is none, and passes it to _dsbridge.setDesc.
        var js = "_dsbridge.setDesc((function(){var metas = document.getElementsByTagName("
        js += "\'meta\'); \n\n"
        js += " for (var i=0; i<metas.length; i++) { \n"
        js += "  if (metas[i].getAttribute("
        js += "\"name\") == "
        js += "\"description\") { \n   return metas[i].getAttribute(\"content\");"
        js += " \n  } \n }"

        js += " \n\n return \"\";})());"
        webView.postScript(js)

        // API 21 and later flush the cookies; older releases sync them through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush()
        } else {
            CookieSyncManager.getInstance().sync()
        }

        // 加载完后回调
        if (webView.onPageFinished != null) {
            webView.onPageFinished?.invoke(url)
        }

    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // This legacy overload reports only below API 23. From API 23 the request-based overload
        // reports instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (webView.onLoadError != null) {
                webView.onLoadError?.invoke(failingUrl, errorCode, description)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: android.webkit.WebResourceResponse?
    ) {
        // HTTP errors for subresources are ignored; only main-frame responses are reported.
        if (null != request && request.isForMainFrame) {
            if (webView.onHttpError != null) {
                webView.onHttpError?.invoke(request.url.toString(), errorResponse?.statusCode, errorResponse?.reasonPhrase)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: android.webkit.WebResourceError?
    ) {
        if (null != request && request.isForMainFrame) {
            if (webView.onLoadError != null) {
                webView.onLoadError?.invoke(request.url.toString(), error?.errorCode, error?.description.toString())
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Below API 24 this overload sends the URL through handleUrl. From API 24 it returns
        // false, and the request overload handles routing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return handleUrl(url)
        }

        return false
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: android.webkit.WebResourceRequest?
    ): Boolean {
        // The request's URL goes through the same handleUrl rules.
        return handleUrl(request?.url.toString())
    }

}
