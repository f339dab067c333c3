/*
 * Passes a fullscreen view and its callback to MainActivity.showCustomView only when the context
 * is a MainActivity and neither argument is null; otherwise the request is dropped without
 * touching the callback.
 */
package app.ui

import android.content.Context
import android.view.View
import com.obrevan.hello.MainActivity
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient

// X5 WebView的全屏视频显示在MainActivity上
class ShowCustomView(val context: Context) : (View?, IX5WebChromeClient.CustomViewCallback?) -> Unit {
    override fun invoke(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        if (context is MainActivity && view != null && callback != null) {
            context.showCustomView(view, callback)
        }
    }
}
