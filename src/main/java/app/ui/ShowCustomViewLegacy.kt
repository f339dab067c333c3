/*
 * Applies the same gate for the system web view's WebChromeClient callback type: forwarded to
 * MainActivity.showCustomView only with a MainActivity context and both arguments non-null, else
 * ignored.
 */
package app.ui

import android.content.Context
import android.view.View
import android.webkit.WebChromeClient
import com.obrevan.hello.MainActivity

// 系统WebView的全屏视频显示在MainActivity上
class ShowCustomViewLegacy(val context: Context) : (View?, WebChromeClient.CustomViewCallback?) -> Unit {
    override fun invoke(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        if (context is MainActivity && view != null && callback != null) {
            context.showCustomView(view, callback)
        }
    }
}
