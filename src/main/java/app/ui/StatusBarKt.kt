/*
 * Sets the main activity's status bar from AppGlobals.config.statusBar. A missing section or
 * show=false hides the bar for fullscreen; otherwise the bar is colored and its icon style chosen.
 * Each branch assigns systemUiVisibility outright, replacing any earlier flags.
 */
package app.ui

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.obrevan.hello.MainActivity

fun applyStatusBar(activity: MainActivity) {
    if (AppGlobals.config?.statusBar == null || AppGlobals.config!!.statusBar!!.show == false) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        var flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN

        // From KitKat on, immersive-sticky makes bars that are swiped in hide again by themselves.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = flag or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

        activity.window.decorView.systemUiVisibility = flag
        return
    } else {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // backgroundColor must be a string Color.parseColor accepts, such as #RRGGBB, or this
            // throws.
            activity.window.statusBarColor = Color.parseColor(AppGlobals.config!!.statusBar!!.backgroundColor)
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A dark foreground selects the light-status-bar flag, which draws dark icons.
            if (AppGlobals.config!!.statusBar!!.foregroundColor == StatusBarStyle.dark) {
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }
}
