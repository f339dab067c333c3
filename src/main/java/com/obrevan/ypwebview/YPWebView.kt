/*
 * A WebView subclass that runs a JavaScript bridge. Page script calls objects registered by
 * namespace using "namespace.method" names through InnerJavascriptInterface. Synchronous results
 * come back as JSON strings, and asynchronous ones arrive later as scripts that call a global
 * callback function. Each constructor installs the clients and registers the built-in "_dsb"
 * object before exposing the interface, then records the base user agent that applyOptions later
 * extends. Navigation and script evaluation run on the main thread through runOnMainThread. A
 * fresh pendingMessages list is made on each page load or reload, and the page's dsinit call
 * dispatches and clears it.
 */
package com.obrevan.ypwebview

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.annotation.Keep
import app.ui.AppGlobals
import app.webview.OnScrollChangedCallback
import app.webview.ResultCallback
import app.webview.SyncRunner
import app.webview.SyncRunner.ResultRunnable
import app.webview.SyncRunner.SyncFuture
import app.webview.SystemWebViewClient
import app.webview.ValueConsumer
import app.webview.WebViewSettings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class YPWebView : WebView {

    /**
     * The calls go through super because the overridden setWebChromeClient only stores a proxy.
     * Without super, the native chrome client would never be installed.
     */
    constructor(context: Context) : super(context) {
        super.setWebChromeClient(nativeChromeClient)
        super.setWebViewClient(systemWebClient)
        super.setDownloadListener(DownloadHandler(this))
        super.setOnLongClickListener(LongClickHandler(this))
        configureSettings()
        addBridgeInterface()
        // The interface is exposed only above JELLY_BEAN (API 17 and later). Older levels only get
        // " _dsbridge" appended to the user agent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            super.addJavascriptInterface(innerJavascriptInterface, bridgeName)
        } else {
            settings.userAgentString += " _dsbridge"
        }
        // This is captured after any suffix is added. applyOptions always rebuilds the user agent
        // from this base, so repeated calls do not stack app info.
        originalUserAgent = settings.userAgentString
    }

    /**
     * The setup is the same as in the single-argument constructor; the three constructors must be
     * kept in step.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        super.setWebChromeClient(nativeChromeClient)
        super.setWebViewClient(systemWebClient)
        super.setDownloadListener(DownloadHandler(this))
        super.setOnLongClickListener(LongClickHandler(this))
        configureSettings()
        addBridgeInterface()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            super.addJavascriptInterface(innerJavascriptInterface, bridgeName)
        } else {
            settings.userAgentString += " _dsbridge"
        }
        originalUserAgent = settings.userAgentString
    }

    /**
     * The setup is the same as in the other constructors.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        super.setWebChromeClient(nativeChromeClient)
        super.setWebViewClient(systemWebClient)
        super.setDownloadListener(DownloadHandler(this))
        super.setOnLongClickListener(LongClickHandler(this))
        configureSettings()
        addBridgeInterface()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            super.addJavascriptInterface(innerJavascriptInterface, bridgeName)
        } else {
            settings.userAgentString += " _dsbridge"
        }
        originalUserAgent = settings.userAgentString
    }

    /**
     * Written only by the page through InnerJavascriptInterface.setDesc.
     */
    internal var desc: String? = null
    /**
     * Marked volatile because disableJavascriptDialogBlock writes it from the bridge thread rather
     * than the main thread. {"disable":true} sets it to false.
     */
    @Volatile
    internal var alertBoxBlock = true
    var onPageFinished: ((url: String?) -> Unit)? = null
    var onReceivedTitle: ((title: String) -> Unit)? = null
    var onProgressChanged: ((progress: Int) -> Unit)? = null
    var onScrollChangedCallback: OnScrollChangedCallback? = null
    var onShowCustomView: ((view: View?, callback: WebChromeClient.CustomViewCallback?) -> Unit)? = null
    var onHideCustomView: (() -> Unit)? = null
    var onDownloadFile: ((url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) -> Unit)? = null
    var onLongClick: ((url: String?, imageUrl: String?, pageUrl: String?) -> Unit)? = null
    /**
     * Holds NativeMessage entries for the current page. It is null once dsinit has flushed it, and
     * it gets a new empty list on each non-javascript load or reload.
     */
    private var pendingMessages: ArrayList<NativeMessage>? = null
    internal var innerJavascriptInterface = InnerJavascriptInterface()
    private var mainHandler = Handler(Looper.getMainLooper())
    /**
     * Maps a callback id to its consumer. returnValue reads and removes entries only on the main
     * thread.
     */
    private var callbacks: MutableMap<Int, ValueConsumer<*>> = LinkedHashMap()
    /**
     * Maps a namespace to the object whose methods the page may call. "" is the default namespace
     * and "_dsb" holds the built-in bridge methods.
     */
    private val nativeObjects = HashMap<String, Any>()
    /**
     * Filled by the WebChromeClient? override instead of installing the client.
     */
    internal var webChromeClientProxy: WebChromeClient? = null
    internal var jsDialogTitle: String? = null
    private var webCachePath: String? = null

    var systemWebClient = SystemWebViewClient(this)
        private set

    var nativeChromeClient = YPWebChromeClientNative(this)
        private set

    /**
     * This overload keeps systemWebClient in step with the installed client. A call with a plain
     * WebViewClient goes to WebView's own setter and leaves the field unchanged.
     */
    fun setWebViewClient(client: SystemWebViewClient) {
        systemWebClient = client
        super.setWebViewClient(client)
    }

    /**
     * Unlike the WebChromeClient? override, this overload really installs the client and updates
     * nativeChromeClient.
     */
    fun setWebChromeClient(client: YPWebChromeClientNative) {
        nativeChromeClient = client
        super.setWebChromeClient(client)
    }

    fun setJsDialogTitle(title: String?) {
        jsDialogTitle = title
    }

    /**
     * The query runs through SyncRunner on the main handler. The !! makes a null result from get()
     * throw.
     */
    override fun canGoBack(): Boolean {
        return runOnMainThreadForResult(object : ResultRunnable<Boolean>() {
            override fun run() {
                result = super@YPWebView.canGoBack()
            }
        }).get()!!
    }

    override fun canGoForward(): Boolean {
        return runOnMainThreadForResult(object : ResultRunnable<Boolean>() {
            override fun run() {
                result = super@YPWebView.canGoForward()
            }
        }).get()!!
    }

    /**
     * Wipes cache, history and form data, and the two named databases. It then deletes the
     * cacheDir/webviewCache directory and the webCachePath directory. webCachePath is set in
     * configureSettings, which must have run first.
     */
    override fun clearCache(includeDiskFiles: Boolean) {
        super.clearCache(includeDiskFiles)
        super.clearHistory()
        super.clearFormData()
        val context = this.context
        try {
            context.deleteDatabase("webview.db")
            context.deleteDatabase("webviewCache.db")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val webviewCacheDir = File(webCachePath)
        val appCacheDir =
            File(context.cacheDir.absolutePath + "/webviewCache")
        if (appCacheDir.exists()) {
            deleteRecursively(appCacheDir)
        }
        if (webviewCacheDir.exists()) {
            deleteRecursively(webviewCacheDir)
        }
    }

    /**
     * When called off the main thread, this is posted and returns before navigation happens.
     */
    override fun goBack() {
        runOnMainThread {
            super@YPWebView.goBack()
        }
    }
    override fun goForward() {
        runOnMainThread {
            super@YPWebView.goForward()
        }
    }
    /**
     * javascript: URLs run in the current page and keep its queue. Any other URL starts an empty
     * queue for the new page's dsinit.
     */
    override fun loadUrl(url: String) {
        Log.v(AppGlobals.getLogTag(), "YPWebView loadUrl $url")

        runOnMainThread {
            if (url.startsWith("javascript:")) {
                super@YPWebView.loadUrl(url)
            } else {
                pendingMessages = ArrayList()
                super@YPWebView.loadUrl(url)
            }
        }
    }
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        runOnMainThread {
            if (url.startsWith("javascript:")) {
                super@YPWebView.loadUrl(url, additionalHttpHeaders)
            } else {
                pendingMessages = ArrayList()
                super@YPWebView.loadUrl(url, additionalHttpHeaders)
            }
        }
    }
    /**
     * Only the new left and top offsets go to the callback.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        Log.v(AppGlobals.getLogTag(), "onScrollChanged $t")
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedCallback?.onPositionChanged(l, t)
    }
    /**
     * On ACTION_DOWN with scrollY at or below 0, the content is moved to y=1 before the event is
     * handled. ACTION_UP is only logged.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            Log.v(AppGlobals.getLogTag(), "onTouchEvent MotionEvent.ACTION_DOWN $scrollY")
            if (getScrollY() <= 0) {
                scrollTo(0, 1)
            }
        } else if (ev != null && ev.action == MotionEvent.ACTION_UP) {
            Log.v(AppGlobals.getLogTag(), "onTouchEvent MotionEvent.ACTION_UP $scrollY")
        }
        return super.onTouchEvent(ev)
    }
    override fun reload() {
        runOnMainThread {
            pendingMessages = ArrayList()
            super@YPWebView.reload()
        }
    }
    /**
     * This only records the client. nativeChromeClient stays installed as the WebView's real
     * chrome client.
     */
    override fun setWebChromeClient(client: WebChromeClient?) {
        webChromeClientProxy = client
    }

    var initialHeaders: Map<String, Any?>? = null
    var onWebViewCreated: ((windowId: Int, viewWidth: Int) -> Int)? = null
    var onLoadStart: (() -> Boolean)? = null
    var onLoadError: ((url: String?, code: Int?, message: String?) -> Unit)? = null
    var onHttpError: ((url: String?, statusCode: Int?, message: String?) -> Unit)? = null
    var onConsoleMessage: ((arg: ConsoleMessage) -> Unit)? = null
    /**
     * Starts with WebViewSettings defaults. The constructors copy these into WebSettings, and
     * applyOptions changes only a few fields later.
     */
    var options = WebViewSettings()

    var originalUserAgent: String = ""
    /**
     * Options are applied first, then every callback is replaced. Each parameter defaults to null,
     * so an omitted callback clears one set earlier. For example, passing only onPageFinished
     * leaves onLoadStart null.
     */
    fun setListeners(
        initialHeaders: Map<String, Any?>? = null,
        options : Map<String, Any?>? = null,
        onWebViewCreated: ((windowId: Int, viewWidth: Int) -> Int)? = null,
        onLoadStart: (() -> Boolean)? = null,
        onLoadError: ((url: String?, code: Int?, message: String?) -> Unit)? = null,
        onHttpError: ((url: String?, statusCode: Int?, message: String?) -> Unit)? = null,
        onConsoleMessage: ((arg: ConsoleMessage) -> Unit)? = null,
        onProgressChanged: ((progress: Int) -> Unit)? = null,
        onPageFinished: ((url: String?) -> Unit)? = null,
        onReceivedTitle: ((title: String) -> Unit)? = null,
        onShowCustomView: ((view: View?, callback: WebChromeClient.CustomViewCallback?) -> Unit)? = null,
        onHideCustomView: (()-> Unit)? = null,
        onDownloadFile: ((url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) -> Unit)? = null,
        onLongClick: ((url: String?, imageUrl: String?, pageUrl: String?) -> Unit)? = null
    ) {
        // 设置
        if (options != null) {
            applyOptions(options)
        }

        // 回调
        this.initialHeaders = initialHeaders
        this.onWebViewCreated = onWebViewCreated
        this.onLoadStart = onLoadStart
        this.onLoadError = onLoadError
        this.onHttpError = onHttpError
        this.onConsoleMessage = onConsoleMessage
        this.onProgressChanged = onProgressChanged
        this.onPageFinished = onPageFinished
        this.onReceivedTitle = onReceivedTitle
        this.onShowCustomView = onShowCustomView
        this.onHideCustomView = onHideCustomView
        this.onDownloadFile = onDownloadFile
        this.onLongClick = onLongClick

    }
    /**
     * Each key is used only if it has the expected type. For example, allowCustomScheme given as
     * the string "true" is ignored. allowGeoLocation becomes false when it is missing or not a
     * Boolean.
     */
    private fun applyOptions(options : Map<String, Any?>) {
        if (options["allowCustomScheme"] != null && options["allowCustomScheme"] is Boolean) {
            this.options.allowCustomScheme = options["allowCustomScheme"] as Boolean
        }
        // With base user agent "UA", appName "App", versionName "2.1" and addUaInfo "extra", the
        // final agent is "UA App/2.1 extra". Without addUaInfo it is "UA App/2.1".
        var userAgent = AppGlobals.appName+"/"+AppGlobals.versionName
        if (options["addUaInfo"] != null && options["addUaInfo"] is String && options["addUaInfo"] as String != "") {
            this.options.addUaInfo = options["addUaInfo"] as String
            userAgent += " "+options["addUaInfo"]
        }
        settings.setUserAgentString(this.originalUserAgent+" "+userAgent)

        // Runs only the first time the flag turns true. Once options.clearCache is true, later
        // calls do not clear again.
        if (options["clearCache"] != null && options["clearCache"] is Boolean && options["clearCache"] as Boolean && !this.options.clearCache) {
            this.options.clearCache = true
            clearCache(true)
        }

        this.options.allowGeoLocation = (options["allowGeoLocation"] != null && options["allowGeoLocation"] is Boolean && options["allowGeoLocation"] as Boolean)
        if (this.options.allowGeoLocation) {
            getSettings().setGeolocationEnabled(true)
            // Below API N the geolocation database path must be set by hand, so it is placed under
            // filesDir/geodatabase.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                getSettings().setGeolocationDatabasePath(context.filesDir.absolutePath + "/geodatabase")
            }
        } else {
            getSettings().setGeolocationEnabled(false)
        }
    }
    /**
     * Copies the current options into WebSettings and sets webCachePath, which clearCache needs.
     * It is called from each constructor before any setListeners call, so it sees WebViewSettings
     * defaults then.
     */
    fun configureSettings() {
        val context = this.context
        webCachePath = context.filesDir.absolutePath + "/webcache"

        settings.javaScriptEnabled = options.javaScriptEnabled
        settings.javaScriptCanOpenWindowsAutomatically = options.javaScriptCanOpenWindowsAutomatically
        settings.builtInZoomControls = options.builtInZoomControls
        settings.displayZoomControls = options.displayZoomControls
        settings.allowFileAccess = options.allowFileAccess
        // The app cache path is set even though app cache is disabled. clearCache deletes this
        // directory.
        settings.setAppCachePath(webCachePath)
        settings.setAppCacheEnabled(false)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = options.safeBrowsingEnabled
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.mediaPlaybackRequiresUserGesture = options.mediaPlaybackRequiresUserGesture
        }
        settings.databaseEnabled = options.databaseEnabled
        settings.domStorageEnabled = options.domStorageEnabled
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = options.useWideViewPort
        settings.setSupportZoom(options.supportZoom)
        settings.textZoom = options.textZoom
        if (options.transparentBackground) {
            this.setBackgroundColor(Color.TRANSPARENT)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, this view accepts third-party cookies whatever the options
            // say.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        }

        // Only the three exact names are recognised. Any other non-empty value leaves WebView's
        // default mixed-content mode.
        if (options.mixedContentMode.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (options.mixedContentMode == "MIXED_CONTENT_COMPATIBILITY_MODE") {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
            } else if (options.mixedContentMode == "MIXED_CONTENT_ALWAYS_ALLOW") {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
            } else if (options.mixedContentMode == "MIXED_CONTENT_NEVER_ALLOW") {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Content debugging follows the app's debuggable flag. This also sets the shared
            // debugEnabled flag that controls logDebug alerts for every instance.
            setDebugEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

        // "on" and "off" map directly. Any other value, including empty, gives ON_DEMAND.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Deprecated, potentially available attribute (level 1-18)
            if (options.pluginState == "on") {
                settings.setPluginState(WebSettings.PluginState.ON)
            } else if (options.pluginState == "off") {
                settings.setPluginState(WebSettings.PluginState.OFF)
            } else {
                settings.setPluginState(WebSettings.PluginState.ON_DEMAND)
            }
        }

        if (options.allowGeoLocation) {
            settings.setGeolocationEnabled(true)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                settings.setGeolocationDatabasePath(context.filesDir.absolutePath + "/geodatabase")
            }
        } else {
            settings.setGeolocationEnabled(false)
        }

        if (options.clearCache) {
            clearCache(true)
        }
    }
    /**
     * injectScript turns fileUrl into a quoted JS string literal that is placed in %s as the
     * link's href.
     */
    fun injectStylesheet(fileUrl: String) {
        val tpl = "(function(d) { var c = d.createElement('link'); c.rel='stylesheet'; c.type='text/css'; c.href = %s; d.head.appendChild(c); })(document);"
        injectScript(fileUrl, tpl)
    }
    fun loadAsset(assetName: String) {
        loadUrl("file:///android_asset/$assetName")
    }
    // Splits "namespace.method" into the namespace (empty if absent) and the method name.
    private fun splitNameAndMethod(name: String): Array<String> {
        var method: String = name
        var namespace = ""
        // Only the first dot splits. "a.b.c" gives namespace "a" and method "b.c", and "go" gives
        // namespace "" and method "go".
        val index = name.indexOf('.')
        if (index != -1) {
            namespace = name.substring(0, index)
            method = method.substring(index + 1)
        }
        return arrayOf(namespace, method)
    }
    /**
     * The style element is appended to document.body, so it needs a page whose body exists.
     */
    fun injectStyle(styleText: String) {
        val tpl = "(function(d) { var c = d.createElement('style'); c.innerHTML = %s; d.body.appendChild(c); })(document);"
        injectScript(styleText, tpl)
    }
    /**
     * The script text is passed as a string literal to eval, and its result is JSON.stringify'd.
     * evaluateJavascript then JSON-encodes that string again for the callback. Below KitKat the
     * callback is never called.
     */
    fun evaluateForJson(script: String, callback: ValueCallback<String>?) {
        val tpl = "(function(){return JSON.stringify(eval(%s));})();"
        injectScript(script, tpl, callback)
    }
    /**
     * The script element's src is the JSON-quoted fileUrl, and it is appended to document.body.
     */
    fun injectScriptFile(fileUrl: String) {
        val tpl = "(function(d) { var c = d.createElement('script'); c.src = %s; d.body.appendChild(c); })(document);"
        injectScript(fileUrl, tpl)
    }
    /**
     * Registers the built-in methods under "_dsb", so the page reaches them as "_dsb.returnValue"
     * and so on through call. Each takes a single Any so that call's getMethod(name, Any) lookup
     * finds it.
     */
    fun addBridgeInterface() {
        putNativeObject(object {
            @JavascriptInterface
            @Keep
            @Throws(JSONException::class)
            fun disableJavascriptDialogBlock(args: Any) {
                val jObj = args as JSONObject
                alertBoxBlock = !jObj.getBoolean("disable")
            }

            @JavascriptInterface
            @Keep
            fun returnValue(obj: Any?) {
                runOnMainThread {
                    val jObj = obj as JSONObject
                    var value: Any? = null
                    try {
                        val callbackId = jObj.getInt("id")
                        val complete = jObj.getBoolean("complete")
                        @Suppress("UNCHECKED_CAST")
                        val callback = callbacks[callbackId] as ValueConsumer<Any?>?
                        if (jObj.has("data")) {
                            value = jObj["data"]
                        }
                        if (callback != null) {
                            callback.accept(value)
                            if (complete) {
                                callbacks.remove(callbackId)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            @JavascriptInterface
            @Keep
            fun closePage(arg: Any): String? {
                runOnMainThread {
                    var canClose = true
                    if (closeListener != null) {
                        canClose = closeListener!!.onClose()
                    }
                    if (canClose && context is Activity) {
                        (context as Activity).onBackPressed()
                    }
                }
                return null
            }

            @JavascriptInterface
            @Keep
            fun dsinit(arg: Any?) {
                flushPendingMessages()
            }

            @JavascriptInterface
            @Keep
            @Throws(JSONException::class)
            fun hasNativeMethod(args: Any): Boolean {
                val jsonObject = args as JSONObject
                // Trimming with it <= ' ' strips spaces and control characters from both ends.
                val jsb_method_name = jsonObject.getString("name").trim { it <= ' ' }
                val typeStr = jsonObject.getString("type").trim { it <= ' ' }
                val array = splitNameAndMethod(jsb_method_name)
                val namespace = array[0]
                val methodName = array[1]
                val methodObj = nativeObjects[namespace]
                if (methodObj != null) {
                    val methodClass: Class<*> = methodObj.javaClass
                    var asyn = false
                    var method: Method? = null
                    try {
                        method = methodClass.getMethod(methodName, Any::class.java, ResultCallback::class.java)
                        asyn = true
                    } catch (e: Exception) {
                        try {
                            method = methodClass.getMethod(methodName, Any::class.java)
                        } catch (ex: Exception) { }
                    }
                    if (method != null) {
                        // From API 17, a method without @JavascriptInterface is reported as
                        // absent, just as call refuses to run it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            val annotation = method.getAnnotation(JavascriptInterface::class.java)
                            if (annotation == null) {
                                return false
                            }
                        }
                        return typeStr == "all" || asyn && typeStr == "asyn" ||
                            !asyn && typeStr == "syn"
                    }
                }
                return false
            }
        }, "_dsb")
    }
    /**
     * Holds the view's monitor while it dispatches every queued message in order and sets the list
     * to null. A second dsinit for the same page finds null and does nothing.
     */
    private fun flushPendingMessages() {
        synchronized(this@YPWebView) {
            if (pendingMessages != null) {
                for (info in pendingMessages!!) {
                    dispatchMessage(info)
                }
                pendingMessages = null
            }
        }
    }

    /**
     * The message's JSON from toString is placed directly as the argument, for example
     * window._handleMessageFromNative({"method":"m","callbackId":2,"data":"x"}).
     */
    fun dispatchMessage(message: NativeMessage) {
        val format = "window._handleMessageFromNative(%s)"
        postScript(String.format(format, message.toString()))
    }
    /**
     * A null namespace becomes the default "". A null object is ignored and does not remove an
     * existing entry. Registering the same namespace again replaces the old object.
     */
    fun putNativeObject(nativeObject: Any?, namespace: String?) {
        var namespace = namespace
        if (namespace == null) {
            namespace = ""
        }
        if (nativeObject != null) {
            nativeObjects[namespace] = nativeObject
        }
    }
    fun postScript(js: String, callback: ValueCallback<String>? = null) {
        runOnMainThread {
            evaluateJavascript(js, callback)
        }
    }
    /**
     * Wrapping the text in a JSONArray and stripping the brackets gives a quoted, escaped JS
     * string literal. For example, a"b becomes "a\"b", and that literal fills the template's
     * single %s. With no template, the text runs as given.
     */
    private fun injectScript(encodeScript: String, tpl: String?, callback: ValueCallback<String>? = null) {
        var scriptText = encodeScript
        if (tpl != null) {
            val array = JSONArray()
            array.put(encodeScript)
            val s = array.toString()
            scriptText = s.substring(1, s.length - 1)
            scriptText = String.format(tpl, scriptText)
        }
        postScript(scriptText, callback)
    }
    /**
     * Below KitKat the script runs as a javascript: URL, and the callback is never invoked.
     */
    override fun evaluateJavascript(js: String, callback: ValueCallback<String>?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.evaluateJavascript(js, callback)
        } else {
            super.loadUrl("javascript:$js")
        }
    }
    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. A missing root is only logged.
     */
    fun deleteRecursively(root: File) {
        if (root.exists()) {
            if (root.isFile) {
                root.delete()
            } else if (root.isDirectory) {
                val files: Array<File> = root.listFiles()
                for (file in files) {
                    deleteRecursively(file)
                }
            }
            root.delete()
        } else {
            Log.e("Webview", "delete file no exists " + root.absolutePath)
        }
    }

    /**
     * On the main thread this runs inline. From any other thread it is queued, so the caller
     * returns before it runs, and queued work keeps its posting order.
     */
    private fun runOnMainThread(r: Runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run()
        } else {
            mainHandler.post(r)
        }
    }

    internal fun <T> runOnMainThreadForResult(c: ResultRunnable<T>): SyncFuture<T> {
        return SyncRunner.runSync<T>(mainHandler, c)
    }

    /**
     * toString is the wire format sent to the page by dispatchMessage. org.json's put drops a key
     * whose value is null, so a null method or data is left out.
     */
    class NativeMessage {
        var method: String? = null
        var callbackId = 0
        var data: String? = null
        override fun toString(): String {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("method", method)
                jsonObject.put("callbackId", callbackId)
                jsonObject.put("data", data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject.toString()
        }
    }

    /**
     * onDownloadFile is read when each download starts, so reassigning it later takes effect
     * without replacing the listener.
     */
    private class DownloadHandler(private val webView: YPWebView) : DownloadListener {
        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
            webView.onDownloadFile?.invoke(url, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    /**
     * onClose returns false to keep the page open when the page asks to close it.
     */
    interface CloseListener {
        fun onClose(): Boolean
    }
    private var closeListener: CloseListener? = null
    inner class InnerJavascriptInterface {
        fun logDebug(err: String) {
            Log.d(AppGlobals.getLogTag(), err)
            if (debugEnabled) {
                // Each single quote becomes \' so the message stays inside the alert('...')
                // literal. For example, can't becomes can\'t.
                val errMsg = err.replace("\\'".toRegex(), "\\\\'")
                postScript(String.format("alert('%s')", "DEBUG ERR MSG:\\n$errMsg"))
            }
        }
        @JavascriptInterface
        @Keep
        fun call(methodName: String, argStr: String?): String {
            val methodNameStr = methodName.trim { it <= ' ' }
            val error = "Js bridge  called, but can't find a corresponded JavascriptInterface object , please check your code!"
            val array = splitNameAndMethod(methodNameStr)
            val namespace = array[0]
            val method = array[1]
            val methodObj = nativeObjects[namespace]
            var callback: String? = null
            val ret = JSONObject()
            try {
                ret.put("code", -1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (methodObj == null) {
                logDebug(error)
                return ret.toString()
            }
            var arg: Any? = null
            try {
                // argStr must be a JSON object. "_dscbstub" names a global JS function for async
                // results, and "data" becomes the argument, or null if absent.
                val args = JSONObject(argStr)
                if (args.has("_dscbstub")) {
                    callback = args.getString("_dscbstub")
                }
                if (args.has("data")) {
                    arg = args["data"]
                }
            } catch (e: JSONException) {
                val err = String.format("The argument of \"%s\" must be a JSON object string!", method)
                logDebug(err)
                e.printStackTrace()
                return ret.toString()
            }
            val methodClass: Class<*> = methodObj.javaClass
            var asyn = false
            var methodToInvoke: Method? = null
            try {
                // The async signature is tried first, so a method with both overloads is always
                // called with a ResultCallback.
                methodToInvoke = methodClass.getMethod(method, Any::class.java, ResultCallback::class.java)
                asyn = true
            } catch (e: Exception) {
                try {
                    methodToInvoke = methodClass.getMethod(method, Any::class.java)
                } catch (ex: Exception) { }
            }
            if (methodToInvoke == null) {
                logDebug("Not find method \"$method\" implementation! please check if the  signature or namespace of the method is right ")
                return ret.toString()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val annotation = methodToInvoke.getAnnotation(JavascriptInterface::class.java)
                if (annotation == null) {
                    logDebug("Method " + method + " is not invoked, since  it is not declared with JavascriptInterface annotation! ")
                    return ret.toString()
                }
            }
            methodToInvoke.isAccessible = true
            try {
                if (asyn) {
                    val cb = callback
                    // Both onResult and onComplete pass complete=true, so each delivery also
                    // deletes the global callback. For cb "dscb3" and value 5, the posted script
                    // is dscb3({"code":0,"data":5}.data);delete window.dscb3. A null cb posts
                    // nothing.
                    methodToInvoke.invoke(methodObj, arg, object : ResultCallback<Any> {
                        override fun onResult(retValue: Any) {
                            onComplete(retValue, true)
                        }
                        override fun onComplete() {
                            onComplete(null, true)
                        }
                        fun onComplete(rs: Any?, complete: Boolean) {
                            try {
                                val ret = JSONObject()
                                ret.put("code", 0)
                                ret.put("data", rs)
                                if (cb != null) {
                                    var script = String.format("%s(%s.data);", cb, ret.toString())
                                    if (complete) {
                                        script = script + "delete window." + cb
                                    }
                                    postScript(script)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                } else {
                    // A null return value removes the "data" key, so the page gets only
                    // {"code":0}.
                    val returnValue = methodToInvoke.invoke(methodObj, arg)
                    ret.put("code", 0)
                    ret.put("data", returnValue)
                    return ret.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val err = String.format("Call failed：The parameter of \"%s\" in Java is invalid.", method)
                logDebug(err)
                return ret.toString()
            }
            return ret.toString()
        }
        @JavascriptInterface
        @Keep
        fun setDesc(desc: String) {
            this@YPWebView.desc = desc
        }
    }

    /**
     * Companion state is shared by every YPWebView instance. debugEnabled starts true until some
     * instance's configureSettings sets it from the debuggable flag.
     */
    companion object {

        private var bridgeName = "_dsbridge"
        private var debugEnabled = true
        fun setDebugEnabled(enabled: Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(enabled)
            }
            debugEnabled = enabled
        }
    }

}
