/*
 * Builds MainActivity from the test config and reads the result back from the view tree, the
 * window and the current tab. The first test covers toolbar colours and buttons, tab and drawer
 * menus, status bar, loading bar, pull to refresh, keep-screen-on and the start URL. The second
 * test turns each part off or changes its style and checks that the screen follows, then starts
 * again with the X5 web view switched on. Both tests replace AppGlobals.config before startMain,
 * since the screen is built from the config at start.
 */
package screen

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import app.ui.AppGlobals
import app.ui.LayoutMode
import app.ui.currentTab
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikepenz.iconics.IconicsDrawable
import com.obrevan.hello.KeepScreenOnPlugin
import com.obrevan.hello.PullRefreshPlugin
import com.obrevan.hello.StatusBarPlugin
import com.obrevan.hello.X5Plugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest

/** Job 2: the main screen as the config describes it. */
class MainScreenTest : AppTest() {
    /**
     * Walks the tree depth first with each parent before its children, so the list follows layout
     * order and views() keeps that order.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> views(view: View): List<T> = all(view).filterIsInstance<T>()

    /**
     * Flags of the window's layout params, where FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON are read.
     */
    private fun flags(main: android.app.Activity) = main.window.attributes.flags

    @Test
    fun mainScreenIsBuiltFromTheConfig() {
        val main = startMain()

        val toolbar = main.toolbar!!
        assertEquals(Color.parseColor("#3F51B5"), (toolbar.background as ColorDrawable).color)
        val title = views<TextView>(toolbar).single { it.text == "Sample App" }
        assertEquals(Color.WHITE, title.currentTextColor)
        // Four icon buttons in two pairs: 0 and 1 share a parent, and 2 and 3 share another; these
        // are the two groups that toolbarButton selects by side.
        val buttons = views<ImageView>(toolbar)
        assertEquals(4, buttons.size)
        assertTrue(buttons.all { it.drawable is IconicsDrawable && it.hasOnClickListeners() })
        assertEquals(buttons[0].parent, buttons[1].parent)
        assertEquals(buttons[2].parent, buttons[3].parent)
        assertTrue(buttons[0].parent != buttons[2].parent)

        val tabs = (main.bottomNavigationBar as BottomNavigationView).menu
        assertEquals(listOf("首页", "关于", "扫一扫", "分享"), (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        assertTrue((0 until tabs.size()).all { tabs.getItem(it).icon is IconicsDrawable })

        // The drawer header's app name view shows its own text, separate from the toolbar title.
        assertEquals("Sample App Web App", main.appNameView!!.text.toString())
        val drawerMenu = main.navigationView!!.menu
        assertEquals(listOf("首页", "刷新", "清除缓存", "引导页", "关于", "退出"),
            (0 until drawerMenu.size()).map { drawerMenu.getItem(it).title.toString() })
        // An enabled drawer leaves the left edge unlocked; in the next test, with no drawer, it is
        // locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout!!.getDrawerLockMode(Gravity.LEFT))

        assertEquals(Color.parseColor("#3F51B5"), main.window.statusBarColor)
        // A zero light-status-bar bit means light icons on the coloured bar; FLAG_FULLSCREEN is
        // also off.
        assertEquals(0, main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        assertEquals(0, flags(main) and WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val tab = currentTab()!!
        // A determinate progress bar, enabled swipe refresh and FLAG_KEEP_SCREEN_ON all come from
        // the default config, and the tab loads the local server's root.
        assertFalse(tab.progressBar!!.isIndeterminate)
        assertTrue(tab.swipeRefresh!!.isEnabled)
        assertTrue(flags(main) and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals("http://127.0.0.1:8686/", shadowOf(tab.webView as WebView).lastLoadedUrl)
    }

    @Test
    fun screenPartsFollowTheirSettings() {
        val c = AppGlobals.config!!
        // One copy turns off the app bar, tab bar, drawer, status bar, pull refresh and
        // keep-screen-on, and sets the loading style to circle, which shows as an indeterminate
        // bar.
        AppGlobals.config = c.copy(
            appBar = c.appBar!!.copy(enable = false), bottomTabBar = null, drawer = null,
            statusBar = StatusBarPlugin(show = false), loadingAnimation = c.loadingAnimation!!.copy(style = LayoutMode.circle),
            pullRefresh = PullRefreshPlugin(enable = false), keepScreenOn = KeepScreenOnPlugin(enable = false))
        val main = startMain()
        assertNull(main.toolbar)
        assertNull(main.bottomNavigationBar)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout!!.getDrawerLockMode(Gravity.LEFT))
        // With StatusBarPlugin(show = false) the window goes full screen.
        assertTrue(flags(main) and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(0, flags(main) and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val tab = currentTab()!!
        assertTrue(tab.progressBar!!.isIndeterminate)
        assertFalse(tab.swipeRefresh!!.isEnabled)

        // a dark status bar style asks for dark icons; x5.enable puts the X5 web view in
        AppGlobals.config = c.copy(statusBar = c.statusBar!!.copy(foregroundColor = app.ui.StatusBarStyle.dark), x5 = X5Plugin(true))
        val x5 = startMain()
        assertTrue(x5.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        // The X5 tab holds no WebView but an X5 web view, and it still reports the start URL
        // through url.
        val x5Tab = currentTab()!!
        assertNull(x5Tab.webView)
        assertNotNull(x5Tab.x5WebView)
        assertEquals("http://127.0.0.1:8686/", x5Tab.url)
    }
}
