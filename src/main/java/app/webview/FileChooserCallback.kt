package app.webview

import android.annotation.TargetApi
import android.net.Uri
import android.webkit.ValueCallback

interface FileChooserCallback {
    @TargetApi(16)
    fun openFileChooser(callback: ValueCallback<Uri>, acceptType: String, capture: String)

    @TargetApi(11)
    fun onShowFileChooser(callback: ValueCallback<*>, acceptType: String)
}
