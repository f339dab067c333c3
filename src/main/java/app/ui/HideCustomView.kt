/*
 * Leaves fullscreen video by calling exitFullscreen, but only when the stored context is a
 * MainActivity; for any other context the call does nothing.
 */
package app.ui

import android.content.Context
import com.obrevan.hello.MainActivity

// X5 WebView退出全屏视频
class HideCustomView(val context: Context) : () -> Unit {
    override fun invoke() {
        if (context is MainActivity) {
            context.exitFullscreen()
        }
    }
}
