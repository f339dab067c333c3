/*
 * Declares the hooks a web view calls to open a file picker, with either a single-Uri callback or
 * an untyped callback.
 */
package app.webview

import android.annotation.TargetApi
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback

interface FileChooserCallback {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    fun openFileChooser(callback: ValueCallback<Uri>, acceptType: String, capture: String)

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    fun onShowFileChooser(callback: ValueCallback<*>, acceptType: String)
}
