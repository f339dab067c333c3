/*
 * Starts the app in Robolectric against a PackServer on port 8686 and prints what the main screen
 * shows; it asserts nothing. It sets up the splash activity, then idles the main looper in 50 ms
 * steps until the splash starts its next activity or 15 seconds pass. MainActivity is built from
 * that intent, and the server is stopped in finally whether the start succeeds or not.
 */
package start

import android.os.Looper
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import app.ui.AppGlobals
import app.ui.currentTab
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obrevan.hello.MainActivity
import com.obrevan.hello.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.PackServer

/** The app's start in its host: the stand-in pack server, then the launcher activity, then the main screen. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = PackServer.start(8686)
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // This stays null if the splash has started nothing by the deadline.
            var next = shadowOf(splash).nextStartedActivity
            val deadline = System.currentTimeMillis() + 15000
            while (next == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
                next = shadowOf(splash).nextStartedActivity
            }
            // A null shareHandler prints a note saying the built-in config is in use.
            println("app record: " + (AppGlobals.shareHandler ?: "none from the server or the cache: the built-in config"))
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("app name: " + main.appNameView?.text)
            // Children 0 and 1 of the first RelativeLayout are read as the left and right button
            // groups and child 2 as the title. The safe casts print null if the layout differs.
            val bar = main.toolbar?.children?.filterIsInstance<RelativeLayout>()?.firstOrNull()
            println("toolbar title: " + (bar?.getChildAt(2) as? TextView)?.text)
            println("toolbar buttons: left " + (bar?.getChildAt(0) as? ViewGroup)?.childCount + ", right " + (bar?.getChildAt(1) as? ViewGroup)?.childCount)
            val drawer = main.navigationView?.menu
            println("drawer items: " + (0 until (drawer?.size() ?: 0)).map { drawer!!.getItem(it).title })
            val tabs = (main.bottomNavigationBar as? BottomNavigationView)?.menu
            println("tab bar items: " + (0 until (tabs?.size() ?: 0)).map { tabs!!.getItem(it).title })
            val webView = currentTab()?.webView
            println("web view url: " + webView?.let { shadowOf(it).lastLoadedUrl })
        } finally {
            server.stop(0)
        }
    }
}
