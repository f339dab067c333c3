/*
 * Does for the X5 WebView what YPWebChromeClientNative does for the system one, with the same flow
 * but X5 callback types. Each callback tries the YPWebViewX5's webChromeClientProxy first and then
 * its lambda hooks. JS dialogs are auto-confirmed or shown through the shared showJsDialog,
 * depending on alertBoxBlock. File choosing keeps the page's callback in a field until
 * onFileChooserResult hands back the chosen URI.
 */
package com.obrevan.ypwebview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.widget.EditText
import app.ui.AppGlobals
import app.webview.FileChooserCallback
import com.qw.soul.permission.SoulPermission
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

// X5 WebView的WebChromeClient：进度、标题、控制台、全屏视频、定位、文件选择、JS对话框，先交给setWebChromeClient设置的代理
class YPWebChromeClientX5(private val webView: YPWebViewX5) : WebChromeClient(), FileChooserCallback {
    /**
     * Held from the start of a chooser until onFileChooserResult answers it and clears it.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * The single-URI callback, reached through either openFileChooser overload.
     */
    var uploadMessage: ValueCallback<Uri>? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Progress always reaches both the proxy and the hook.
        webView.webChromeClientProxy?.onProgressChanged(view, newProgress)
        webView.onProgressChanged?.invoke(newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        webView.webChromeClientProxy?.onReceivedTitle(view, title)
        if (title != null) {
            webView.onReceivedTitle?.invoke(title)
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if (webView.webChromeClientProxy?.onConsoleMessage(consoleMessage) == true) {
            return true
        }
        // Without a hook, the X5 default decides the return value. With a hook, true is returned,
        // and a null message is dropped without calling the hook.
        val onConsoleMessage = webView.onConsoleMessage ?: return super.onConsoleMessage(consoleMessage)
        if (consoleMessage != null) {
            onConsoleMessage.invoke(consoleMessage)
        }
        return true
    }

    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        webView.webChromeClientProxy?.onShowCustomView(view, callback)
        webView.onShowCustomView?.invoke(view, callback)
    }

    override fun onHideCustomView() {
        webView.webChromeClientProxy?.onHideCustomView()
        webView.onHideCustomView?.invoke()
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
        val proxy = webView.webChromeClientProxy
        // When a proxy exists, the location prompt is entirely its job.
        if (proxy != null) {
            proxy.onGeolocationPermissionsShowPrompt(origin, callback)
            return
        }
        // A null origin or callback means no permission request and no answer to the page.
        if (origin != null && callback != null) {
            SoulPermission.getInstance().checkAndRequestPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                X5GeolocationGrant(callback, origin)
            )
        }
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (webView.webChromeClientProxy?.onJsAlert(view, url, message, result) == true) {
            return true
        }
        // When alertBoxBlock is false, dialogs are confirmed at once and nothing is shown;
        // returning true still tells X5 the dialog is handled here.
        if (!webView.alertBoxBlock) {
            result?.confirm()
            return true
        }
        showJsDialog(webView.context, webView.jsDialogTitle, message, null, { result?.confirm() }, null)
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (webView.webChromeClientProxy?.onJsConfirm(view, url, message, result) == true) {
            return true
        }
        if (!webView.alertBoxBlock) {
            result?.confirm()
            return true
        }
        showJsDialog(webView.context, webView.jsDialogTitle, message, null, { result?.confirm() }, { result?.cancel() })
        return true
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {
        if (webView.webChromeClientProxy?.onJsPrompt(view, url, message, defaultValue, result) == true) {
            return true
        }
        if (!webView.alertBoxBlock) {
            result?.confirm()
            return true
        }
        // OK sends the box's current text; cancel makes the page's prompt() get null.
        val editText = EditText(webView.context)
        editText.setText(defaultValue)
        showJsDialog(webView.context, webView.jsDialogTitle, message, editText, { result?.confirm(editText.text.toString()) }, { result?.cancel() })
        return true
    }

    override fun onShowFileChooser(
        view: WebView?,
        filePathCallback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        if (webView.webChromeClientProxy?.onShowFileChooser(view, filePathCallback, fileChooserParams) == true) {
            return true
        }
        // With no callback, returning false hands the request back to default handling.
        if (filePathCallback == null) {
            return false
        }
        // The X5 callback goes to the shared overload, with accept types joined by commas and null
        // params giving an empty string.
        onShowFileChooser(filePathCallback, fileChooserParams?.acceptTypes?.joinToString(",") ?: "")
        return true
    }

    override fun openFileChooser(
        callback: com.tencent.smtt.sdk.ValueCallback<Uri>?,
        acceptType: String?,
        capture: String?
    ) {
        // A null callback drops the request. A null accept type or capture becomes an empty string
        // before the Android-typed overload runs.
        if (callback != null) {
            openFileChooser(callback as ValueCallback<Uri>, acceptType ?: "", capture ?: "")
        }
    }

    override fun openFileChooser(callback: ValueCallback<Uri>, acceptType: String, capture: String) {
        // capture is ignored here as well.
        uploadMessage = callback
        startFileChooser(acceptType)
    }

    override fun onShowFileChooser(callback: ValueCallback<*>, acceptType: String) {
        // The cast is unchecked, so the callback must take an array of Uri.
        @Suppress("UNCHECKED_CAST")
        filePathCallback = callback as ValueCallback<Array<Uri>>
        startFileChooser(acceptType)
    }

    // 选择结果由Activity的onActivityResult经WebContainer交回（请求码AppGlobals.imageMode / videoMode）
    fun onFileChooserResult(resultCode: Int, data: Intent?) {
        // A non-OK result or missing data gives null, which is still delivered so the page's
        // request is closed.
        val uri = if (resultCode == Activity.RESULT_OK) data?.data else null
        filePathCallback?.onReceiveValue(if (uri != null) arrayOf(uri) else null)
        // Clearing both fields after delivery means a second result finds no callback to call.
        filePathCallback = null
        uploadMessage?.onReceiveValue(uri)
        uploadMessage = null
    }

    private fun startFileChooser(acceptType: String) {
        val requestCode = if (acceptType.contains("video")) AppGlobals.videoMode else AppGlobals.imageMode
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = acceptType.split(",").map { it.trim() }.firstOrNull { it.contains("/") } ?: "*/*"
        (webView.context as Activity).startActivityForResult(Intent.createChooser(intent, null), requestCode)
    }
}
