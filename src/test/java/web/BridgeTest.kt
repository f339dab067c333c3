/*
 * Plays the page's half of the JavaScript bridge against the real main screen under Robolectric,
 * and checks each bridge method's answer or side effect. RecordingWebView records every script the
 * app evaluates on the web view, because asynchronous answers reach the page that way rather than
 * as return values. WebTest opens the main activity and takes the current tab's web view. Its call
 * sends a JSON envelope through the `_dsbridge` interface and then runs the main looper, and
 * callbackValue waits for the callback script and parses its payload. Test images are served from
 * a loopback HTTP server that is stopped after each test, and qrPng draws a QR code as a PNG.
 */
package web

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebView
import app.ui.AppGlobals
import app.ui.currentTab
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrevan.hello.MainActivity
import com.obrevan.hello.ScanActivity
import com.obrevan.ypwebview.YPWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import testing.AppTest
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpServer
import org.junit.After
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

/** Keeps every script evaluated on a web view (the platform shadow keeps only the last). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * Scripts in the order they were evaluated, one list per web view shadow; WebTest's scripts
     * getter reads it.
     */
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        // Calling super keeps the platform shadow's own handling, such as its last-script record
        // and the callback.
        super.evaluateJavascript(script, callback)
    }
}

/** The main screen with its web view; the page's part of the bridge played through `_dsbridge`. */
@Config(shadows = [RecordingWebView::class])
abstract class WebTest : AppTest() {
    /**
     * Set only by open(), so any helper used before open() throws an uninitialized-property error.
     */
    lateinit var main: MainActivity
    lateinit var web: YPWebView

    /**
     * startMain drives the activity to visible and idles the looper once, so the tab and its web
     * view exist by the next line; currentTab()!! throws if there is none.
     */
    fun open(): YPWebView {
        main = startMain()
        web = currentTab()!!.webView!!
        return web
    }

    /**
     * The shadow is extracted again on each read, so the list always belongs to the web view held
     * in web at that moment.
     */
    val scripts get() = Shadow.extract<RecordingWebView>(web).scripts

    /** What the page's dsbridge script does: `_dsbridge.call(name, JSON.stringify({data, _dscbstub}))`. */
    fun call(name: String, data: Any? = JSONObject.NULL, cb: String? = null): JSONObject {
        // The default is JSONObject.NULL rather than null because put with a null value drops the
        // key, while NULL keeps it and gives {"data":null}.
        val args = JSONObject().put("data", data)
        // Only asynchronous calls name a callback; their result is later read with
        // callbackValue(cb), not from the return value.
        if (cb != null) args.put("_dscbstub", cb)
        // The interface object the web view registered under `_dsbridge`, taken from the shadow's
        // record of added interfaces.
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge") as YPWebView.InnerJavascriptInterface
        // The bridge answers with a JSON string carrying a code (0 on success, -1 for unknown
        // methods or bad arguments) and, for sync methods, a data value.
        val ret = JSONObject(bridge.call(name, args.toString()))
        // Work the bridge posted to the main thread runs here, so the test's next assertions
        // already see its effects.
        shadowOf(Looper.getMainLooper()).idle()
        return ret
    }

    /** The value handed to the page's callback [cb], as the script evaluated on the web view carries it. */
    fun callbackValue(cb: String): Any? {
        // Waits up to the 10 s deadline of idleUntil; its result is not checked, so if no script
        // arrives the next line throws NoSuchElementException.
        idleUntil { scripts.any { it.startsWith("$cb(") } }
        // The latest matching script wins if one callback name was answered more than once.
        val script = scripts.last { it.startsWith("$cb(") }
        assertTrue(script, script.endsWith("delete window.$cb"))
        // The JSON sits between "cb(" and ".data);". For example, "dscb3({"data":"some
        // text"}.data);delete window.dscb3" yields "some text"; opt gives null when the payload
        // has no data key.
        return JSONObject(script.substring(cb.length + 1, script.lastIndexOf(".data);"))).opt("data")
    }

    /**
     * A second server, apart from the pack server of AppTest, held so it can be stopped after the
     * test.
     */
    private var images: HttpServer? = null

    @After
    fun stopImages() {
        images?.stop(0)
    }

    /** A page's image on 127.0.0.1: [png] at /img.png. */
    fun serveImage(png: ByteArray): String {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default; the
        // URL below reads the chosen port back.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/img.png") { ex ->
            ex.responseHeaders.add("Content-Type", "image/png")
            // The body length is known in advance, so the response is sent with a fixed
            // Content-Length.
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        server.start()
        images = server
        return "http://127.0.0.1:${server.address.port}/img.png"
    }

    /** A PNG of a QR code holding [text]. */
    fun qrPng(text: String): ByteArray {
        // A 200 by 200 bit matrix in which true marks a dark module.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        // Dark modules become black (0) and all other pixels white (0xFFFFFF), one pixel per
        // matrix cell.
        for (x in 0 until 200) for (y in 0 until 200) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /**
     * Drains every started intent queued so far; calling it before an action discards older ones,
     * so the next call returns only the new intents.
     */
    fun startedIntents(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /**
     * Throws if the clipboard holds no clip; coerceToText turns the first item into text whatever
     * its kind.
     */
    fun clipText(): String =
        (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).coerceToText(main).toString()
}

/**
 * Each test opens the main screen and calls bridge methods by their namespaced names, such as
 * "jsBridge.appInfo".
 */
class BridgeTest : WebTest() {

    @Test
    fun syncCallReturnsAppInfo() {
        open()
        // A sync call: the app info comes back at once in data, with code 0.
        val ret = call("jsBridge.appInfo")
        assertEquals(0, ret.getInt("code"))
        val info = ret.getJSONObject("data")
        assertEquals("obrevan", info.getString("kernelName"))
        assertEquals("1.0.0", info.getString("appVersion"))
        assertEquals(1, info.getInt("appBuild"))
        assertEquals(false, call("jsBridge.wxAppInstalled").get("data"))
    }

    @Test
    fun asyncScanResultGoesToThePageCallback() {
        open()
        // Drains earlier starts so that the single() filter below looks only at what the scan call
        // started.
        startedIntents(main)
        call("jsBridge.scan", JSONObject().put("needResult", true), "dscb3")
        // single with a predicate throws when none or more than one intent names the scan
        // activity.
        val scan = startedIntents(main).single { it.component?.className == ScanActivity::class.java.name }
        assertNotNull(scan)
        // Hands back the scan result as the scan screen would; the request code routes it to the
        // waiting scan call.
        main.onActivityResult(AppGlobals.requestCodeScan, Activity.RESULT_OK, Intent().putExtra("result", "some text"))
        assertEquals("some text", callbackValue("dscb3"))
    }

    @Test
    fun clipboardRoundTrip() {
        open()
        call("jsBridge.setClipboardText", "copied from page")
        assertEquals("copied from page", clipText())
        assertEquals("copied from page", call("jsBridge.getClipboardText").getString("data"))
    }

    @Test
    fun toastVibrateExit() {
        open()
        call("jsBridge.toast", "hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        call("jsBridge.vibrate")
        // The vibrator shadow records the requested duration, 200 ms here.
        assertEquals(200L, shadowOf(main.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
        call("jsBridge.exit")
        assertTrue(main.isFinishing)
    }

    @Test
    fun openInAppOrInBrowser() {
        open()
        // Method 1 loads the URL in the web view; method 2 hands it to another app through an
        // ACTION_VIEW intent.
        call("jsBridge.open", JSONObject().put("method", 1).put("url", "http://127.0.0.1:1/in-app"))
        assertEquals("http://127.0.0.1:1/in-app", shadowOf(web).lastLoadedUrl)
        startedIntents(main)
        call("jsBridge.open", JSONObject().put("method", 2).put("url", "http://127.0.0.1:1/outside"))
        val view = startedIntents(main).single()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1:1/outside", view.dataString)
    }

    @Test
    fun clearCacheClearsAndReloads() {
        // With autoClearCache null, opening does not clear the cache by itself, so the assertFalse
        // below holds and the later true comes only from the bridge call.
        AppGlobals.config = AppGlobals.config!!.copy(autoClearCache = null)
        open()
        assertFalse(shadowOf(web).wasClearCacheCalled())
        // Reloads counted before the call, since loading may already have reloaded; exactly one
        // more must follow.
        val reloads = shadowOf(web).reloadInvocations
        call("jsBridge.clearCache")
        assertTrue(shadowOf(web).wasClearCacheCalled())
        assertEquals(reloads + 1, shadowOf(web).reloadInvocations)
    }

    @Test
    fun shareShowsTheShareDialogOrRefusesADisabledTarget() {
        open()
        // A share request with no target shows the share sheet.
        call("jsBridge.share", JSONObject().put("title", "T").put("link", "http://127.0.0.1:1/s"), "dscb1")
        assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog)
        // With wechatShare null, target 0 is refused, and the refusal arrives through the callback
        // with succ false.
        AppGlobals.config = AppGlobals.config!!.copy(wechatShare = null)
        call("jsBridge.share", JSONObject().put("to", 0), "dscb2")
        val refused = callbackValue("dscb2") as JSONObject
        assertEquals(false, refused.getBoolean("succ"))
    }

    @Test
    fun wxLoginReachesItsHandler() {
        open()
        // Cleared first, so a non-null value afterwards proves that this call set it.
        AppGlobals.loginCallback = null
        call("jsBridge.wxLogin", JSONObject.NULL, "dscb1")
        assertNotNull(AppGlobals.loginCallback)
    }

    @Test
    fun wxPayReachesItsHandlerAndRefusesMissingFields() {
        open()
        AppGlobals.payCallback = null
        val order = JSONObject().put("appid", "wx0").put("partnerid", "p").put("prepayid", "pp").put("package", "Sign=WXPay")
            .put("noncestr", "n").put("timestamp", "1").put("sign", "s")
        call("jsBridge.wxPay", order, "dscb1")
        assertNotNull(AppGlobals.payCallback)
        // An order with only appid is refused through the callback rather than by the return code.
        call("jsBridge.wxPay", JSONObject().put("appid", "wx0"), "dscb2")
        assertEquals(false, (callbackValue("dscb2") as JSONObject).getBoolean("succ"))
    }

    @Test
    fun wxLaunchMiniProgramReachesItsHandler() {
        open()
        AppGlobals.miniProgramCallback = null
        call("jsBridge.wxLaunchMiniProgram", JSONObject().put("user_name", "gh_0"), "dscb1")
        assertNotNull(AppGlobals.miniProgramCallback)
    }

    @Test
    fun payAsksThePackServerForTheOrder() {
        // serve() runs first so that the config's server URL points at the local pack server
        // before the pay call asks it for the order.
        serve()
        open()
        call("jsBridge.pay", JSONObject().put("channel", 0).put("orderid", "o1").put("title", "t").put("amount", 100), "dscb1")
        assertNotNull(AppGlobals.payCallback)
        assertNotNull(callbackValue("dscb1"))
    }

    @Test
    fun qqLoginReachesItsHandler() {
        open()
        AppGlobals.qqLoginCallback = null
        call("jsBridge.qqLogin", JSONObject.NULL, "dscb1")
        // Either the handler was set, or, if it was not, the callback must carry a non-null answer
        // within the wait.
        assertNotNull(AppGlobals.qqLoginCallback ?: callbackValue("dscb1"))
    }

    @Test
    fun methodLookupAndArgumentErrors() {
        open()
        // hasNativeMethod: namespaced names, sync/async kinds
        assertEquals(true, call("_dsb.hasNativeMethod", JSONObject().put("name", "jsBridge.scan").put("type", "asyn")).get("data"))
        assertEquals(false, call("_dsb.hasNativeMethod", JSONObject().put("name", "jsBridge.scan").put("type", "syn")).get("data"))
        // The name is found despite its surrounding spaces.
        assertEquals(true, call("_dsb.hasNativeMethod", JSONObject().put("name", " jsBridge.appInfo ").put("type", "all")).get("data"))
        assertEquals(false, call("_dsb.hasNativeMethod", JSONObject().put("name", "jsBridge.nothing").put("type", "all")).get("data"))
        assertEquals(false, call("_dsb.hasNativeMethod", JSONObject().put("name", "nowhere.appInfo").put("type", "all")).get("data"))
        // call: unknown method, unknown namespace, no namespace, arguments that are not a JSON object
        assertEquals(-1, call("jsBridge.nothing").getInt("code"))
        assertEquals(-1, call("nowhere.appInfo").getInt("code"))
        // A name with no namespace is refused as well.
        assertEquals(-1, call("appInfo").getInt("code"))
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge") as YPWebView.InnerJavascriptInterface
        // Raw arguments that are not JSON are refused with -1 before any method runs.
        assertEquals(-1, JSONObject(bridge.call("jsBridge.appInfo", "not json")).getInt("code"))
        // wrong or missing arguments do nothing
        val loaded = shadowOf(web).lastLoadedUrl
        // A string where an object is expected still answers code 0 but loads nothing; a missing
        // method field loads nothing either.
        assertEquals(0, call("jsBridge.open", "http://127.0.0.1:1/x").getInt("code"))
        call("jsBridge.open", JSONObject().put("url", "http://127.0.0.1:1/y"))
        assertEquals(loaded, shadowOf(web).lastLoadedUrl)
        // a disabled plugin: clipboard off
        AppGlobals.config = AppGlobals.config!!.copy(clipboard = null)
        call("jsBridge.setClipboardText", "x")
        // With the clipboard plugin off, get answers without a data key.
        assertFalse(call("jsBridge.getClipboardText").has("data"))
    }

    @Test
    fun bridgeOwnMethods() {
        open()
        assertEquals(0, call("_dsb.dsinit").getInt("code"))
        // returnValue takes the id, complete and data fields and answers code 0.
        assertEquals(0, call("_dsb.returnValue", JSONObject().put("id", 1).put("complete", true).put("data", "v")).getInt("code"))
        // the page's dialogs are answered at once when it turns the block off
        call("_dsb.disableJavascriptDialogBlock", JSONObject().put("disable", true))
        var confirmed = false
        // The receiver records whether the dialog was confirmed (r.result true) or cancelled.
        val result = JsResult(object : JsResult.ResultReceiver {
            override fun onJsResultComplete(r: JsResult) { confirmed = r.result }
        })
        // An alert passed to the chrome client is answered at once because the page turned the
        // block off.
        shadowOf(web).webChromeClient!!.onJsAlert(web, "http://127.0.0.1:1/", "hi", result)
        assertTrue(confirmed)
        // closePage goes back as the back key does: here the quit confirmation
        call("_dsb.closePage")
        // The message is the fixed prefix, then the config's base name, then "?".
        assertEquals("确定要退出" + AppGlobals.config!!.base.name + "?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
