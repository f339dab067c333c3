/*
 * Drives the main screen's actions the ways a user or a page reaches them, and checks where each
 * one ends up under Robolectric. The ways covered are the tab bar, toolbar buttons, drawer items,
 * direct dispatchAction calls and the _dsbridge JavaScript interface. OnMainScreen is the shared
 * fixture: open() rewrites AppGlobals.config, starts MainActivity and drains the activities that
 * start queued, so started() afterwards returns only what the test's own steps launched. Every
 * test here calls open() first, because main, web and bridge all read the activity or the current
 * tab that it sets up. BackKeyTest and ScanTest build on the same fixture.
 */
package actions

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.GravityCompat
import app.ui.ActionType
import app.ui.AppGlobals
import app.ui.currentTab
import app.ui.dispatchAction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrevan.hello.ActionItem
import com.obrevan.hello.ConfigStruct
import com.obrevan.hello.IntroActivity
import com.obrevan.hello.MainActivity
import com.obrevan.ypwebview.InAppBrowserActivity
import com.obrevan.ypwebview.YPWebView
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy
import java.time.Duration
import testing.AppTest

/** The main screen without ad, intro and auto cache clearing in the way; taps on its toolbar, tab bar and drawer. */
abstract class OnMainScreen : AppTest() {
    /**
     * Set by open(); reading it earlier throws, since it is lateinit.
     */
    lateinit var main: MainActivity
    /**
     * Resolved on every read through currentTab(), so it follows whichever tab is current; it
     * throws when there is no tab or the tab has no YPWebView, as happens with the X5 web view in
     * MainScreenTest.
     */
    val web: YPWebView get() = currentTab()!!.webView!!
    val shadowWeb get() = shadowOf(web)

    fun open(edit: (ConfigStruct) -> ConfigStruct = { it }): MainActivity {
        // The copy clears adScreen, introduction and autoClearCache before edit runs, so a
        // caller's edit can still set any of them back; AppGlobals.config must already be
        // non-null.
        AppGlobals.config = edit(AppGlobals.config!!.copy(adScreen = null, introduction = null, autoClearCache = null))
        main = startMain()
        // Drops what the start itself launched, so started() in a test sees only activities opened
        // by the test's own steps.
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    /**
     * The index is passed as the menu item id, so tab(1) fires the item whose id is 1; flags 0
     * asks for no extra behaviour.
     */
    fun tab(index: Int) = (main.bottomNavigationBar as BottomNavigationView).menu.performIdentifierAction(index, 0)
    /**
     * Same id-based lookup as tab(), on the drawer's navigation menu.
     */
    fun drawerItem(index: Int) = main.navigationView!!.menu.performIdentifierAction(index, 0)
    /** side 0: left buttons, 1: right buttons */
    fun toolbarButton(side: Int, index: Int) {
        val bar = main.toolbar!!
        // The buttons sit in the toolbar's first RelativeLayout child; side picks one of its child
        // groups, and index picks a button inside that group.
        val box = (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is RelativeLayout } as ViewGroup
        (box.getChildAt(side) as ViewGroup).getChildAt(index).performClick()
    }
    /**
     * Pops one started activity per call, so a second call with no new launch returns null.
     */
    fun started(): Intent? = shadowOf(main).nextStartedActivity
    /**
     * Calls the object registered as _dsbridge directly, with a method name and a JSON argument
     * string, and returns its string reply without any page script running.
     */
    fun bridge(name: String, args: String): String =
        (shadowWeb.getJavascriptInterface("_dsbridge") as YPWebView.InnerJavascriptInterface).call(name, args)
    /**
     * Skips all UI and hands an ActionItem of type and optional url straight to dispatchAction.
     */
    fun dispatch(type: ActionType, url: String? = null) = dispatchAction(main, ActionItem(type, url))
}

/**
 * Each test opens a fresh main screen, takes one action and asserts on the web view shadow or on
 * the next started intent.
 */
class ActionsTest : OnMainScreen() {
    @Test
    fun navigationFromTabBarToolbarAndDrawer() {
        open()
        // Tab id 1 loads the about page of the local server on port 8686.
        tab(1)
        assertEquals("http://127.0.0.1:8686/about", shadowWeb.lastLoadedUrl)
        // Pushing both entries gives the shadow web view a history, so the back button has
        // somewhere to go.
        shadowWeb.pushEntryToHistory(AppGlobals.config!!.base.homeUrl)
        shadowWeb.pushEntryToHistory("http://127.0.0.1:8686/about")
        // Left group, second button is back, counted by goBackInvocations; forward is reached only
        // through dispatch.
        toolbarButton(0, 1)
        assertEquals(1, shadowWeb.goBackInvocations)
        dispatch(ActionType.forward)
        assertEquals(1, shadowWeb.goForwardInvocations)
        // Drawer id 1 reloads the page and id 0 goes home, loading homeUrl again.
        drawerItem(1)
        assertEquals(1, shadowWeb.reloadInvocations)
        drawerItem(0)
        assertEquals(AppGlobals.config!!.base.homeUrl, shadowWeb.lastLoadedUrl)
    }

    @Test
    fun quitFromDrawerConfirmsThenLeaves() {
        open()
        // Drawer id 5 is quit; the app asks first and finishes only after the positive button is
        // pressed.
        drawerItem(5)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确定要退出Sample App？", shadowOf(dialog).message)
        assertTrue(!main.isFinishing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so that work posted by the click runs before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun shareFromToolbarShowsShareDialog() {
        open()
        // Right group, first button is share, and it must leave a showing BottomSheetDialog.
        toolbarButton(1, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is BottomSheetDialog && dialog.isShowing)
    }

    @Test
    fun menuFromToolbarDispatchesPickedItem() {
        open()
        toolbarButton(1, 1)
        val menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // clickOnItem(2) picks the third entry, open in browser, which yields an ACTION_VIEW
        // intent for the current page; that page is still homeUrl.
        assertEquals(listOf("刷新", "扫一扫", "在浏览器中打开", "关于"), menu.items.map { it.toString() })
        menu.clickOnItem(2)
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(AppGlobals.config!!.base.homeUrl, intent.dataString)
    }

    @Test
    fun aboutFromDrawerShowsNameAndVersion() {
        open()
        drawerItem(4)
        // The message is also passed as the assertion text, so a failure shows what the dialog
        // actually said.
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertTrue(message, message.contains("Sample App") && message.contains("1.0.0"))
    }

    @Test
    fun openInNewWindowStartsInAppBrowserWithActionUrlElsePageUrl() {
        open()
        // Given a URL, the in-app browser gets it as the "url" extra; without one it falls back to
        // the page URL, here homeUrl.
        dispatch(ActionType.openInNewWindow, "https://example.com/new")
        var intent = started()!!
        assertEquals(InAppBrowserActivity::class.java.name, intent.component!!.className)
        assertEquals("https://example.com/new", intent.getStringExtra("url"))
        dispatch(ActionType.openInNewWindow)
        intent = started()!!
        assertEquals(AppGlobals.config!!.base.homeUrl, intent.getStringExtra("url"))
    }

    @Test
    fun openInBrowserWithActionUrlElsePageUrl() {
        open()
        dispatch(ActionType.openInBrowser, "https://example.com/b")
        assertEquals("https://example.com/b", started()!!.dataString)
        dispatch(ActionType.openInBrowser)
        assertEquals(AppGlobals.config!!.base.homeUrl, started()!!.dataString)
    }

    @Test
    fun drawerButtonOpensDrawer() {
        open()
        val drawer = main.drawerLayout!!
        toolbarButton(0, 0)
        // Fifty passes of 20 ms cover one second of looper time for the slide to finish.
        repeat(50) { // frames: the drawer slides in as it is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun clearCacheAndShowIntroFromDrawer() {
        // The intro is saved before open() clears it and put back afterwards, so startup skips it
        // but the drawer's intro item still has one to show.
        val intro = AppGlobals.config!!.introduction
        open()
        AppGlobals.config = AppGlobals.config!!.copy(introduction = intro)
        // Drawer id 2 clears the web view cache and reloads; id 3 shows the intro.
        drawerItem(2)
        assertTrue(shadowWeb.wasClearCacheCalled())
        assertEquals(1, shadowWeb.reloadInvocations)
        drawerItem(3)
        var next: Intent? = null
        // Idles until an activity appears, keeping it in next because started() pops it.
        idleUntil { started()?.also { next = it } != null }
        assertEquals(IntroActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun mailSmsTelOpenOutsideTheApp() {
        open()
        // Each scheme must leave the app as ACTION_VIEW with the URL unchanged, while the web view
        // keeps homeUrl loaded.
        for (url in listOf("mailto:a@example.com", "sms:10086", "tel:10086")) {
            dispatch(ActionType.openInApp, url)
            val intent = started()!!
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
        assertEquals(AppGlobals.config!!.base.homeUrl, shadowWeb.lastLoadedUrl)
    }

    @Test
    fun superUrlLaunchesMiniProgramAndIsNeverLoaded() {
        open()
        val sent = mutableListOf<Any>()
        val saved = AppGlobals.wxApi
        // A dynamic proxy takes the place of the WeChat API: it records each sendReq argument and
        // answers true for boolean methods, 0 for int methods and null for the rest.
        AppGlobals.wxApi = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, a ->
            if (m.name == "sendReq") sent.add(a[0])
            if (m.returnType == java.lang.Boolean.TYPE) true else if (m.returnType == Integer.TYPE) 0 else null
        } as IWXAPI
        try {
            // The query carries user-name, path and type, and type=1 must map to
            // MINIPROGRAM_TYPE_TEST.
            dispatch(ActionType.openInApp, "superurl://app/wx/launch-mini-program?user-name=gh_abc&path=pages/i&type=1")
            val req = sent.single() as WXLaunchMiniProgram.Req
            assertEquals("gh_abc", req.userName)
            assertEquals("pages/i", req.path)
            assertEquals(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST, req.miniprogramType)
            // Neither another superurl path nor a launch URL without parameters sends a request,
            // and no superurl is loaded in the web view or started elsewhere.
            dispatch(ActionType.openInBrowser, "superurl://app/other")
            dispatch(ActionType.openInApp, "superurl://app/wx/launch-mini-program")
            assertEquals(1, sent.size)
            assertNull(started())
            assertEquals(AppGlobals.config!!.base.homeUrl, shadowWeb.lastLoadedUrl)
        } finally {
            AppGlobals.wxApi = saved
        }
    }

    @Test
    fun pageOpensInAppOrInBrowserThroughBridge() {
        open()
        // method 1 loads the URL in the current web view; method 2 hands it to an outside
        // ACTION_VIEW intent.
        bridge("jsBridge.open", """{"data":{"method":1,"url":"https://example.com/in"}}""")
        assertEquals("https://example.com/in", shadowWeb.lastLoadedUrl)
        bridge("jsBridge.open", """{"data":{"method":2,"url":"https://example.com/out"}}""")
        assertEquals("https://example.com/out", started()!!.dataString)
    }
}
