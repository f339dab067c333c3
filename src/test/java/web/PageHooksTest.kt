/*
 * Robolectric tests that drive the web view and chrome clients the app installs on its web view,
 * then check what the app does in response. They cover the scripts run after a page finishes, the
 * network-error page, console logging, geolocation, the file chooser, JS dialogs, custom URL
 * schemes, clients set by a caller, the X5 view and full-screen video. Tests that change
 * AppGlobals.config do it with copy() before open() or startMain(), so the screen is built with
 * the changed config. The chrome and client getters read the shadow again on each use, so they
 * always return whichever client is set at that moment.
 */
package web

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.EditText
import app.ui.AppGlobals
import app.ui.currentTab
import app.webview.DownloadHandler
import app.webview.SystemWebViewClient
import com.obrevan.hello.InjectCodePlugin
import com.obrevan.hello.InjectStylePlugin
import app.ui.ScreenOrientation
import com.obrevan.hello.UrlAppPlugin
import com.obrevan.hello.X5Plugin
import com.obrevan.ypwebview.YPWebChromeClientNative
import com.obrevan.ypwebview.YPWebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

class PageHooksTest : WebTest() {
    /**
     * Because this is a getter and not a stored value, a client set later with setWebChromeClient
     * is what it returns; the !! throws if no client is set.
     */
    private val chrome get() = shadowOf(web).webChromeClient!!
    private val client get() = shadowOf(web).webViewClient!!

    /**
     * Only the URL and the main-frame flag vary; every request is a plain GET with no headers,
     * gesture or redirect.
     */
    private fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * A failed DNS lookup (ERROR_HOST_LOOKUP), used to make a load fail.
     */
    private val netError = object : WebResourceError() {
        override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    @Test
    fun pageFinishedReadsDescriptionAndInjectsStyleAndScript() {
        // Both plugins get inline text and a URL, so the test checks the inline and the linked
        // form of each injection.
        AppGlobals.config = AppGlobals.config!!.copy(
            injectStyle = InjectStylePlugin("body{color:red}", "http://127.0.0.1:1/a.css"),
            injectCode = InjectCodePlugin("console.log('x')", "http://127.0.0.1:1/a.js"))
        open()
        // Drops the scripts run during open(), so index 0 below is the first script run by
        // onPageFinished.
        scripts.clear()
        client.onPageFinished(web, "http://127.0.0.1:1/")
        assertTrue(scripts[0], scripts[0].startsWith("_dsbridge.setDesc(") && scripts[0].contains("\"description\""))
        assertTrue(scripts.any { it.contains("createElement('style')") && it.contains("body{color:red}") })
        assertTrue(scripts.any { it.contains("'stylesheet'") && it.contains("a.css") })
        assertTrue(scripts.contains("console.log('x')"))
        assertTrue(scripts.any { it.contains("createElement('script')") && it.contains("a.js") })
        // the page's answer to the description script
        (shadowOf(web).getJavascriptInterface("_dsbridge") as YPWebView.InnerJavascriptInterface).setDesc("About this page")
        // Calling setDesc on the _dsbridge interface stores the text as the current tab's
        // description.
        assertEquals("About this page", currentTab()!!.description)
    }

    @Test
    fun loadErrorShowsTheNetworkErrorPage() {
        open()
        // The URL loaded by open(), kept to show that a failing sub-resource does not replace the
        // page.
        val home = shadowOf(web).lastLoadedUrl
        client.onReceivedError(web, request("http://127.0.0.1:1/x.js", false), netError)
        // Idling the main looper for a second lets delayed work run, so a deferred error-page load
        // would already show here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(home, shadowOf(web).lastLoadedUrl)
        // The same failure, but for the main frame, does switch to the bundled error page.
        client.onReceivedError(web, request(home, true), netError)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("file:///android_asset/network_alert/index.html", shadowOf(web).lastLoadedUrl)
        // read() gives -1 on an empty file, so the check needs at least one byte, with a first
        // byte other than zero.
        assertTrue(RuntimeEnvironment.getApplication().assets.open("network_alert/index.html").use { it.read() } > 0)
    }

    @Test
    fun consoleMessagesAreLogged() {
        open()
        // The handler must return true and log under consoleTag both the text and the level name,
        // here WARNING.
        assertTrue(chrome.onConsoleMessage(ConsoleMessage("hello console", "http://127.0.0.1:1/a.js", 7, ConsoleMessage.MessageLevel.WARNING)))
        assertTrue(ShadowLog.getLogsForTag(AppGlobals.consoleTag).any { it.msg.contains("hello console") && it.msg.contains("WARNING") })
    }

    @Test
    fun geolocationPromptAsksForLocationThenGrantsTheOrigin() {
        open()
        startedIntents(main)
        val granted = mutableListOf<String>()
        // The origin is recorded only when the grant is both allowed and retained.
        val callback = GeolocationPermissions.Callback { origin, allow, retain -> if (allow && retain) granted.add(origin) }
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:1", callback)
        // The extra read here holds the permission names that Activity.requestPermissions puts in
        // the intent it starts.
        val asked = startedIntents(main).mapNotNull { it.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES") }.flatMap { it.toList() }
        assertTrue(asked.toString(), asked.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertTrue(granted.isEmpty())
        // Once the permission is held, the same prompt calls back at once with allow and retain.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:1", callback)
        assertEquals(listOf("http://127.0.0.1:1"), granted)
    }

    @Test
    fun fileChooserStartsTheChooserAndHandsThePickBack() {
        open()
        // Drains the activities already started for a result; generateSequence stops at the first
        // null, so the next one read is the chooser.
        generateSequence { shadowOf(main).nextStartedActivityForResult }.toList()
        val picked = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        assertTrue(chrome.onShowFileChooser(web, ValueCallback { picked.add(it) }, params))
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(AppGlobals.imageMode, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_GET_CONTENT, content.action)
        assertEquals("image/*", content.type)
        val uri = Uri.parse("content://media/external/images/media/7")
        // The result must use the same request code, imageMode, to reach the pending callback;
        // single() also shows the callback ran exactly once.
        main.onActivityResult(AppGlobals.imageMode, Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals(arrayOf(uri), picked.single())
    }

    @Test
    fun jsAlertConfirmPrompt() {
        open()
        val results = mutableListOf<Any?>()
        // JsPromptResult extends JsResult, so the prompt case is tested first and records the
        // entered text; any other result records its boolean.
        val receiver = JsResult.ResultReceiver { r -> results.add(if (r is JsPromptResult) r.stringResult else r.result) }

        // The alert is shown as the app's own dialog, titled with the configured dialogTitle.
        assertTrue(chrome.onJsAlert(web, "http://127.0.0.1:1/", "Hello", JsResult(receiver)))
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Hello", shadowOf(alert).message.toString())
        assertEquals(AppGlobals.config!!.base.dialogTitle, shadowOf(alert).title.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click's effect is queued on the main looper, so idling is needed before checking
        // results.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(true), results)

        // (Robolectric's JsResult shadow records cancel() instead of handing it to the receiver)
        val confirmResult = JsResult(receiver)
        // The negative button cancels the result, which is checked through the shadow, so results
        // stays [true].
        chrome.onJsConfirm(web, "http://127.0.0.1:1/", "Sure?", confirmResult)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Sure?", shadowOf(confirm).message.toString())
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(confirmResult).wasCancelled())

        // The prompt's EditText starts with the default value; the edited text comes back on OK,
        // making results [true, "Li Lei"].
        chrome.onJsPrompt(web, "http://127.0.0.1:1/", "Name?", "abc", JsPromptResult(receiver))
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        val edit = shadowOf(prompt).view as EditText
        assertEquals("abc", edit.text.toString())
        edit.setText("Li Lei")
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(true, "Li Lei"), results)
    }

    @Test
    fun customSchemesOpenOtherAppsOnlyWhenUrlAppIsOn() {
        open()
        startedIntents(main)
        // With the default config, a weixin: URL is not loaded (true) and starts one activity
        // whose data is that URL.
        assertTrue(client.shouldOverrideUrlLoading(web, request("weixin://dl/scan", true)))
        assertEquals("weixin://dl/scan", startedIntents(main).single().dataString)
        // With urlApp off and the screen opened again, the URL is still not loaded, but no
        // activity starts.
        AppGlobals.config = AppGlobals.config!!.copy(urlApp = UrlAppPlugin(false))
        open()
        startedIntents(main)
        assertTrue(client.shouldOverrideUrlLoading(web, request("weixin://dl/scan", true)))
        assertTrue(startedIntents(main).isEmpty())
    }

    @Test
    fun callersOwnClientsAndScriptResultsReachTheView() {
        open()
        val own = SystemWebViewClient(web)
        // assertSame through the shadow shows a caller's client is set on the view unchanged, with
        // nothing wrapped around it.
        web.setWebViewClient(own)
        assertSame(own, client)
        val ownChrome = YPWebChromeClientNative(web)
        web.setWebChromeClient(ownChrome)
        assertSame(ownChrome, chrome)
        val result = ValueCallback<String> { }
        // The expression is quoted into a JS string, passed to eval and JSON.stringify inside a
        // function that runs at once; the caller's callback is handed on as it is.
        web.evaluateForJson("document.title", result)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("(function(){return JSON.stringify(eval(\"document.title\"));})();", shadowOf(web).lastEvaluatedJavascript)
        assertSame(result, shadowOf(web).lastEvaluatedJavascriptCallback)
    }

    @Test
    fun x5WebViewShowsTheErrorPageAndKeepsReleaseSettings() {
        val app = RuntimeEnvironment.getApplication()
        // Clears FLAG_DEBUGGABLE so the app runs as a release build.
        app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        AppGlobals.config = AppGlobals.config!!.copy(x5 = X5Plugin(true))
        main = startMain()
        val x5 = currentTab()!!.x5WebView!!
        val inner = x5.view as android.webkit.WebView
        val scripts = Shadow.extract<RecordingWebView>(inner).scripts
        // no debug alert for a bad bridge call in a release build
        val bridge = shadowOf(inner).getJavascriptInterface("_dsbridge")
        // Calls the bridge's call method by reflection with a method name nothing answers to,
        // which must not lead to a debug error script.
        bridge.javaClass.getMethod("call", String::class.java, String::class.java).invoke(bridge, "nowhere.method", "{}")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(scripts.toString(), scripts.any { it.contains("DEBUG ERR MSG") })
        // a script's JSON value reaches the caller
        var value: String? = null
        x5.evaluateJsonResult("document.title") { value = it }
        shadowOf(Looper.getMainLooper()).idle()
        // The test delivers the script result itself; the value reaches the caller unchanged,
        // still JSON-quoted.
        shadowOf(inner).lastEvaluatedJavascriptCallback.onReceiveValue("\"Home\"")
        assertEquals("\"Home\"", value)
        // a download no app takes, or with no URL, leaves the app running
        DownloadHandler(x5).onDownloadStart(null, null, null, null, 0)
        // a load error shows the network-error page
        x5.onLoadError!!.invoke("http://127.0.0.1:1/", -2, "net::ERR_NAME_NOT_RESOLVED")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("file:///android_asset/network_alert/index.html", shadowOf(inner).lastLoadedUrl)
    }

    @Test
    fun fullScreenVideoShowsAndHidesTheCustomView() {
        // Orientation auto lets the landscape request made for full screen show, and lets it go
        // back to UNSPECIFIED on hide.
        AppGlobals.config = AppGlobals.config!!.let { it.copy(base = it.base.copy(orientation = ScreenOrientation.auto)) }
        open()
        // Reads the FLAG_FULLSCREEN bit again on each call.
        val fullscreen = { main.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN }
        assertEquals(0, fullscreen())
        val video = View(main)
        var hidden = false
        // Showing makes the container visible with the video as its first child, requests
        // landscape and sets the full-screen flag.
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        val container = main.fullScreenContainer!!
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(video, container.getChildAt(0))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        assertTrue(fullscreen() != 0)
        // Hiding undoes all of that and clears customViewCallback without calling it, so hidden
        // stays false.
        chrome.onHideCustomView()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.requestedOrientation)
        assertEquals(0, fullscreen())
        assertEquals(View.GONE, container.visibility)
        assertEquals(0, container.childCount)
        assertNull(main.customViewCallback)
        assertFalse(hidden)
    }
}
