/*
 * Works the same way for the system web view: exitFullscreen runs only when the context is a
 * MainActivity, otherwise invoking it has no effect.
 */
package app.ui

import android.content.Context
import com.obrevan.hello.MainActivity

// 系统WebView退出全屏视频
class HideCustomViewLegacy(val context: Context) : () -> Unit {
    override fun invoke() {
        if (context is MainActivity) {
            context.exitFullscreen()
        }
    }
}
