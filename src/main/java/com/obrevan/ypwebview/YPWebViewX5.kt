/*
 * A WebView subclass over the com.tencent.smtt SDK that installs its own clients, listeners and
 * settings at construction and adds a JavaScript bridge. Page scripts call the interface
 * registered under bridgeName, whose call method splits "namespace.method", finds the target among
 * objects stored by addJavascriptObject, and invokes it by reflection. A synchronous target
 * answers in the returned JSON string; an asynchronous one pushes results later through
 * callJavascript into a window function named by the caller. Navigation and script evaluation go
 * through runOnUiThread or runTask so they reach the view on the main thread. Non-javascript loads
 * and reloads reset pendingMessages, which dispatchPendingMessages flushes when the page calls
 * dsinit.
 */
package com.obrevan.ypwebview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import app.ui.AppGlobals
import app.webview.OnScrollCallback
import app.webview.OnScrollChangedCallback
import app.webview.X5ExtensionProxy
import app.webview.X5ScrollCallback
import app.webview.X5WebViewClient
import app.webview.DownloadHandler
import app.webview.LongClickHandler
import app.webview.ResultCallback as NativeCallback
import app.webview.WebViewSettings
import app.webview.ValueConsumer
import app.webview.SyncRunner
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.HashMap

/**
 * The suppressed lint checks cover enabling JavaScript in applySettings and adding the bridge
 * interface in init.
 */
@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
class YPWebViewX5(context: Context) : WebView(context){
    companion object {
        /**
         * Global name of innerJavascriptInterface in the page; on the pre-Jelly-Bean path init
         * appends it to the user agent instead. Being in the companion, it is shared by every
         * instance.
         */
        private var bridgeName = "_dsbridge"
        /**
         * Shared by all instances; when true, debugLog also shows its message as a page alert.
         * applySettings overwrites it from the app's debuggable flag on KitKat and later.
         */
        private var debugEnabled = true

        /**
         * On KitKat and later this also toggles WebView content debugging process-wide; the flag
         * itself is stored on every API level.
         */
        fun setDebugEnabled(enable: Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(enable)
            }
            debugEnabled = enable
        }
    }

    /**
     * Host callbacks; configure replaces all of them together.
     */
    var onWebViewCreated:((topSize:Int,bottomSize:Int)->Int)? = null
    var onLoadStart:(()->Boolean)? = null
    var onLoadError:((url:String?,errorCode:Int?,message:String?)->Unit)? = null
    var onHttpError:((url:String?,statusCode:Int?,message:String?)->Unit)? = null
    var onConsoleMessage:((consoleMessage: ConsoleMessage)->Unit)? = null
    var onProgressChanged:((progress:Int)->Unit)? = null
    var onPageFinished:((url: String?)->Unit)? = null

    var onReceivedTitle:((title: String) -> Unit)? = null
    var onShowCustomView:((view: View?, callback: IX5WebChromeClient.CustomViewCallback?)->Unit)? = null
    var onHideCustomView:(() -> Unit)? = null
    var onDownloadFile:((url:String?,userAgent:String?,contentDisposition:String?,mimeType:String?,contentLength:Long)->Unit)? = null
    var onLongClick:((url:String?,imageUrl:String?,pageUrl:String?)->Unit)? = null

    /**
     * Set by applySettings to files/webcache, used as the app cache path, and deleted as a
     * directory by clearCache.
     */
    private var cachePath: String? = null
    /**
     * Receives the client given to setWebChromeClient, because the override below only stores it;
     * the base view keeps the webChromeClient installed in init.
     */
    internal var webChromeClientProxy: WebChromeClient? = null
    internal var jsDialogTitle: String? = null
    private var closeListener: CloseListener? = null
    /**
     * Null means no buffering; every non-javascript load or reload creates a fresh empty list, and
     * dispatchPendingMessages sends and drops it.
     */
    private var pendingMessages: ArrayList<NativeMessage>? = null
    internal var onScrollCallback: OnScrollCallback? = null
    internal var desc: String? = null
    var initialHeaders: Map<String,Any>? = null
    @Volatile
    internal var alertBoxBlock = true
    var options: WebViewSettings = WebViewSettings()
    /**
     * Base user agent captured at the end of init; setOptions rebuilds from it each time so
     * suffixes never stack. Example: base "UA", versionName "1.2", deviceId "d", addUaInfo "x"
     * gives "UA 1.2/d x".
     */
    var originalUserAgent:String = ""
    /**
     * Bridge targets keyed by namespace, with "" as the default namespace; call and
     * hasNativeMethod look up the part before the first dot.
     */
    private val javascriptObjects = HashMap<String, Any>()
    internal var innerJavascriptInterface = InnerJavascriptInterface()
    /**
     * Bound to the main looper; runOnUiThread posts to it and runTask hands it to SyncRunner.
     */
    private var mainHandler = Handler(Looper.getMainLooper())
    /**
     * Async reply handlers keyed by callback id; returnValue feeds them and removes an entry only
     * when the page marks it complete.
     */
    private var responseCallbacks: MutableMap<Int, ValueConsumer<*>> = LinkedHashMap()

    /**
     * These property initializers run before init, so all four clients exist when init installs
     * them.
     */
    var webViewClient:X5WebViewClient = X5WebViewClient(this)
    var webChromeClient:YPWebChromeClientX5 = YPWebChromeClientX5(this)
    internal val callbackClient = X5ScrollCallback(this)
    private val extensionClient = X5ExtensionProxy(this)

    init {
        // Calls super directly because this class's setWebChromeClient override only stores the
        // client and would not install it.
        super.setWebChromeClient(webChromeClient)
        super.setWebViewClient(webViewClient)
        super.setDownloadListener(DownloadHandler(this))
        super.setOnLongClickListener(LongClickHandler(this))
        super.setWebViewCallbackClient(callbackClient)

        // The extension object can be null, in which case no extension client is attached.
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setWebViewClientExtension(extensionClient)
        }
        // Settings are applied before configure can run, so applySettings reads options as
        // constructed; injectBridgeObject then registers the built-in "_dsb" namespace.
        applySettings()
        injectBridgeObject()

        // Above Jelly Bean the bridge object is registered with the page; otherwise only the
        // bridge name is appended to the user agent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {//版本兼容
            super.addJavascriptInterface(innerJavascriptInterface, bridgeName)
        } else {
            settings.userAgentString = settings.userAgentString + " " + bridgeName
        }

        // Taken after the possible user agent append, so the bridge name stays in every agent
        // setOptions builds.
        originalUserAgent = settings.userAgentString
    }

    override fun canGoBack(): Boolean {
        // runTask passes the query to SyncRunner with the main handler and reads the future's
        // value; the !! throws if that value is null.
        return runTask(object : SyncRunner.ResultRunnable<Boolean>() {
            override fun run() {
                result = super@YPWebViewX5.canGoBack()
            }
        }).get()!!
    }

    override fun canGoForward(): Boolean {
        return runTask(object : SyncRunner.ResultRunnable<Boolean>() {
            override fun run() {
                result = super@YPWebViewX5.canGoForward()
            }
        }).get()!!
    }

    /**
     * Besides the base cache, clears history and form data, deletes two named databases, then
     * recursively removes cacheDir/webviewCache and the cachePath directory.
     */
    override fun clearCache(includeDiskFiles: Boolean) {
        super.clearCache(includeDiskFiles)
        super.clearHistory()
        super.clearFormData()

        try {
            // A failure deleting either database is printed and ignored, so directory cleanup
            // still runs.
            context.deleteDatabase("webview.db")
            context.deleteDatabase("webviewCache.db")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // WebView 缓存文件
        val appCacheDir = File(cachePath)
        val cacheDir = context.cacheDir

        val webviewCacheDir = File(cacheDir.absolutePath + "/webviewCache")

        //删除webview 缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir)
        }
        //删除webview 缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir)
        }
    }

    override fun goBack() {
        runOnUiThread { super@YPWebViewX5.goBack() }
    }

    override fun goForward() {
        runOnUiThread { super@YPWebViewX5.goForward() }
    }

    /**
     * A javascript: URL runs inside the current page, so its pending queue is kept; any other URL
     * starts a new page and gets a fresh empty queue that buffers messages until that page calls
     * dsinit.
     */
    override fun loadUrl(url: String?) {
        runOnUiThread {
            if (url != null && url.startsWith("javascript:")) {
                super@YPWebViewX5.loadUrl(url)
            } else {
                pendingMessages = ArrayList()
                super@YPWebViewX5.loadUrl(url)
            }
        }
    }

    /**
     * A reload restarts the page, so like a normal load it resets the message queue first.
     */
    override fun reload(){
        runOnUiThread {
            pendingMessages = ArrayList()
            super@YPWebViewX5.reload()
        }
    }

    override fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>) {
        runOnUiThread {
            if (url != null && url.startsWith("javascript:")) {
                super@YPWebViewX5.loadUrl(url, additionalHttpHeaders)
            } else {
                pendingMessages = ArrayList()
                super@YPWebViewX5.loadUrl(url, additionalHttpHeaders)
            }
        }
    }

    /**
     * Only stores the client; the base view keeps the chrome client set in init.
     */
    override fun setWebChromeClient(client: WebChromeClient?) {
        webChromeClientProxy = client
    }

    /**
     * Stored for use by the dialog handling of the chrome client.
     */
    fun setJsDialogTitle(title: String?) {
        jsDialogTitle = title
    }

    fun setOnScrollCallback(callback: OnScrollCallback?) {
        onScrollCallback = callback
    }

    /**
     * Each key is applied only when it has the expected type; other values are ignored, except
     * allowGeoLocation, which falls back to false when absent or not a Boolean.
     */
    private fun setOptions(map:Map<String,Any?>){
        var value = map["allowCustomScheme"]
        if(value != null && value is Boolean){
            options.allowCustomScheme = value
        }
        var uaInfo = AppGlobals.versionName + "/" + AppGlobals.deviceId

        value = map["addUaInfo"]
        // An empty string is skipped, leaving only version and device id after the base agent.
        if(value != null && value is String && value != ""){
            options.addUaInfo = value
            uaInfo = "$uaInfo $value"
        }
        settings.userAgentString = "$originalUserAgent $uaInfo"

        value = map["clearCache"]
        // Runs at most once per instance: after options.clearCache is true, later maps asking for
        // it do nothing.
        if(value != null && value is Boolean && value && !options.clearCache){
            options.clearCache = true
            clearCache(true)
        }

        value = map["allowGeoLocation"]
        options.allowGeoLocation = (value != null && value is Boolean && value)
        if (options.allowGeoLocation) {
            settings.setGeolocationEnabled(true)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                settings.setGeolocationDatabasePath(context.filesDir.absolutePath + "/geodatabase")
            }
        } else {
            settings.setGeolocationEnabled(false)
        }
    }

    /**
     * Options are applied first, then every callback and initialHeaders is overwritten; an omitted
     * argument defaults to null, so a second configure call clears handlers set by the first.
     */
    fun configure(
        initialHeaders: Map<String, Any>? = null,
        optionMap: Map<String, Any?>? = null,
        onWebViewCreated: ((topSize: Int, bottomSize: Int) -> Int)? = null,
        onLoadStart: (() -> Boolean)? = null,
        onLoadError: ((url: String?, errorCode: Int?, message: String?) -> Unit)? = null,
        onHttpError: ((url: String?, statusCode: Int?, message: String?) -> Unit)? = null,
        onConsoleMessage: ((consoleMessage: ConsoleMessage) -> Unit)? = null,
        onProgressChanged: ((progress: Int) -> Unit)? = null,
        onPageFinished: ((url: String?) -> Unit)? = null,
        onReceivedTitle: ((title: String) -> Unit)? = null,
        onShowCustomView: ((view: View?, callback: IX5WebChromeClient.CustomViewCallback?) -> Unit)? = null,
        onHideCustomView: (() -> Unit)? = null,
        onDownloadFile: ((url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) -> Unit)? = null,
        onLongClick: ((url: String?, imageUrl: String?, pageUrl: String?) -> Unit)? = null
    ) {
        if (optionMap != null) {
            setOptions(optionMap)
        }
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

    //region 代码注入
    //------代码注入------

    fun injectScript(fileUrl: String) {
        // evaluateFormatted turns fileUrl into a quoted JS string literal before it is placed in
        // the template; the script element is appended to document.body, so the page needs a body.
        evaluateFormatted(fileUrl,
            "(function(d) { var c = d.createElement('script'); c.src = %s; d.body.appendChild(c); })(document);"
        )
    }

    /**
     * The CSS text becomes the innerHTML of a new style element, quoted the same way as the other
     * injections.
     */
    fun injectStyle(source: String) {
        evaluateFormatted(source,
            "(function(d) { var c = d.createElement('style'); c.innerHTML = %s; d.body.appendChild(c); })(document);"
        )
    }

    /**
     * Unlike the script injection, the link is appended to document.head.
     */
    fun injectStylesheet(fileUrl: String) {
        evaluateFormatted(fileUrl,
            "(function(d) { var c = d.createElement('link'); c.rel='stylesheet'; c.type='text/css'; c.href = %s; d.head.appendChild(c); })(document);"
        )
    }
    //endregion

    //region 内部接口
    //------内部接口------

    private fun splitMethodName(methodName: String):Array<String>{
        // Splits at the first dot only: "a.b.c" gives ["a", "b.c"], and a name with no dot gives
        // ["", name], which selects the default namespace.
        var methodName = methodName
        var namespace = ""
        val splitIndex = methodName.indexOf('.')
        if (splitIndex != -1) {
            namespace = methodName.substring(0, splitIndex)
            methodName = methodName.substring(splitIndex + 1)
        }
        return arrayOf(namespace, methodName)
    }

    /**
     * Serialised as a JSON object with method, callbackId and data, where data is already a
     * string.
     */
    class NativeMessage {
        var method: String? = null
        var callbackId:Int = 0
        var data:String? = null

        override fun toString(): String {
            val ret = JSONObject()
            try {
                ret.put("method", method)
                ret.put("callbackId", callbackId)
                ret.put("data", data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return ret.toString()
        }
    }

    private fun dispatchMessage(info: NativeMessage) {
        // The JSON text is placed unquoted as the argument, so the page receives an object
        // literal.
        val str = String.format("window._handleMessageFromNative(%s)", info.toString())
        callJavascript(str)
    }

    inner class InnerJavascriptInterface {
        //显示调试信息
        private fun debugLog(msg: String) {
            // Always logged; the page alert is added only while debugEnabled is true, and the
            // message is JSON-quoted so it forms a valid string literal.
            Log.d(AppGlobals.getLogTag(),msg)
            if (debugEnabled) {
                val str = String.format("alert(%s)", JSONObject.quote("DEBUG ERR MSG:\n" + msg))
                callJavascript(str)
            }
        }

        //在js层调用该方法即可转接到原生方法
        @JavascriptInterface
        @Keep
        fun call(methodName: String, argStr: String?):String {
            // Every failure returns {"code":-1}; a synchronous success returns
            // {"code":0,"data":...}; an asynchronous call returns the initial response, whose code
            // stays -1, and delivers results later through the callback.
            var method = methodName.trim { it <= ' ' }
            var arg: Any? = null
            var callbackName:String? = null

            // Starting from code -1 lets each early return report failure without building another
            // object.
            val response = JSONObject()
            try {
                response.put("code", -1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var nameParts = splitMethodName(method)
            var nameInNamespace = nameParts[1]

            val  javascriptInterface = javascriptObjects[nameParts[0]]
            if (javascriptInterface == null) {
                debugLog("Js bridge  called, but can't find a corresponded " +
                        "JavascriptInterface object , please check your code!")
                return response.toString()
            }
            try {
                // argStr must be a JSON object string; "_dscbstub" names a global JS function for
                // async results and "data" becomes the single argument, or null when absent.
                val args = JSONObject(argStr)
                if (args.has("_dscbstub")) {
                    callbackName = args.getString("_dscbstub")
                }
                arg = if (args.has("data")) {
                    args.get("data")
                } else {
                    null
                }
            } catch (e: JSONException) {
                val msg: String =
                    String.format("The argument of \"%s\" must be a JSON object string!", nameInNamespace)
                debugLog(msg)
                e.printStackTrace()
                return response.toString()
            }

            var cls: Class<*> = javascriptInterface.javaClass
            var methodInfo: Method? = null
            var asyn = false
            try {
                // The two-argument form with a callback is tried first, so it wins when both
                // signatures exist; getMethod finds public methods only.
                methodInfo = cls.getMethod(
                    nameInNamespace,
                    Any::class.java,
                    NativeCallback::class.java
                )
                asyn = true
            } catch (e: Exception) {
                try {
                    methodInfo = cls.getMethod(
                        nameInNamespace,
                        Any::class.java
                    )
                } catch (ee: Exception) {
                }
            }

            if (methodInfo == null) {
                debugLog(
                    "Not find method \"" + nameInNamespace + "\" implementation! please check if the  signature or namespace of the method is right ")
                return response.toString()
            }

            // From Jelly Bean MR1 on, a method without the JavascriptInterface annotation is
            // refused even if found.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                if(methodInfo.getAnnotation(JavascriptInterface::class.java) == null){
                    debugLog("Method $nameInNamespace is not invoked, since  it is not declared with JavascriptInterface annotation! ")
                    return response.toString()
                }
            }
            
            methodInfo.isAccessible = true

            try {
                var retData: Any? = null
                if (asyn) {
                    val stubName = callbackName
                    methodInfo.invoke(
                        javascriptInterface, arg,
                        object : NativeCallback<Any> {
                            override fun onResult(retValue: Any) {
                                respond(retValue, true)
                            }

                            override fun onComplete() {
                                respond(null, true)
                            }

                            // Both onResult and onComplete pass complete as true, so the page
                            // function is deleted after the first reply. Example: stub "cb1" and
                            // result 5 run window["cb1"]({"code":0,"data":5}.data);delete
                            // window["cb1"]. With no stub nothing is sent.
                            private fun respond( retValue: Any?, complete: Boolean) {
                                try {
                                    val ret = JSONObject()
                                    ret.put("code", 0)
                                    ret.put("data", retValue)
                                    if(stubName != null) {
                                        val quotedStub = JSONObject.quote(stubName)
                                        var script =
                                            String.format("window[%s](%s.data);", quotedStub, ret.toString())
                                        if (complete) {
                                            script += "delete window[$quotedStub]"
                                        }
                                        callJavascript(script)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    )
                } else {
                    // The returned object is put into data directly, so it must be something
                    // JSONObject accepts.
                    retData = methodInfo.invoke(javascriptInterface, arg)
                    response.put("code", 0)
                    response.put("data", retData)
                    return response.toString()
                }
            } catch (e: Exception) {
                // Reflection wraps exceptions thrown by the target, so a throwing bridge method
                // also ends here with code -1.
                e.printStackTrace()
                val msg: String = String.format(
                    "Call failed：The parameter of \"%s\" in Java is invalid.", nameInNamespace)
                debugLog(msg)
                return response.toString()
            }

            return response.toString()
        }

        @JavascriptInterface
        @Keep
        fun setDesc(desc :String)
        {
            // Stores the page-supplied text in the view's desc field.
            this@YPWebViewX5.desc = desc
        }
    }

    interface CloseListener {
        /**
         * Returning false vetoes closePage, so no back press is sent.
         */
        fun onClose(): Boolean
    }
    //endregion

    //region 私有接口
    //------私有接口------

    @Synchronized
    private fun dispatchPendingMessages() {
        // Synchronized on the view; sends buffered messages in insertion order and then sets the
        // list to null, so a second dsinit sends nothing.
        pendingMessages?.let { messages ->
            for (info in messages) {
                dispatchMessage(info)
            }
            pendingMessages = null
        }
    }

    private fun injectBridgeObject() {
        // Registered under namespace "_dsb", so the page reaches these as "_dsb.name" through
        // call; each takes one argument and so matches the single-argument lookup.
        addJavascriptObject(object {
            //在js层通过该方法判断是否有某个原生方法
            @JavascriptInterface
            @Keep
            @Throws(JSONException::class)
            fun hasNativeMethod(args: Any):Boolean {
                // args must be a JSON object with "name" and "type"; a bad cast or missing key
                // throws, which call reports as code -1.
                var jsonObject = args as JSONObject
                var methodName = jsonObject.getString("name").trim { it <= ' ' }
                val types = jsonObject.getString("type").trim { it <= ' ' }
                var nameParts = splitMethodName(methodName)
                val target = javascriptObjects[nameParts[0]]
                if (target != null) {
                    var asyn = false
                    var methodInfo: Method? = null
                    try {
                        methodInfo = target.javaClass.getMethod(
                            nameParts[1],
                            Any::class.java,
                            NativeCallback::class.java
                        )
                        asyn = true
                    } catch (e: Exception) {
                        try {
                            methodInfo = target.javaClass.getMethod(
                                nameParts[1],
                                Any::class.java
                            )
                        } catch (ee: Exception) {
                        }
                    }

                    if (methodInfo != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && methodInfo.getAnnotation(JavascriptInterface::class.java) == null) {
                            return false
                        }

                        // "all" accepts either form, "asyn" only the callback form, "syn" only the
                        // single-argument form; e.g. a method with a callback queried as "syn"
                        // returns false.
                        if (types == "all") {
                            return true
                        } else if (asyn && types == "asyn") {
                            return true
                        } else if (!asyn && types == "syn") {
                            return true
                        }
                    }
                }
                return false
            }

            //在异步方法执行完成后，调用该方法返回数据
            @JavascriptInterface
            @Keep
            fun returnValue(args: Any?) {
                // Runs on the main thread; "id" and "complete" are required and data is optional,
                // becoming null when absent. The handler stays registered until complete is true,
                // so one id can receive several values.
                runOnUiThread {
                    var json = args as JSONObject
                    var retdata:Any? = null
                    try {
                        val callbackId = json.getInt("id")
                        val complete = json.getBoolean("complete")
                        val callback = responseCallbacks[callbackId] as ValueConsumer<Any?>?
                        if(json.has("data")){
                            retdata = json.get("data")
                        }
                        if (callback != null) {
                            callback.accept(retdata)
                            if(complete){
                                responseCallbacks.remove(callbackId)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            //前端初始化完成后通知原生发送待处理消息
            @JavascriptInterface
            @Keep
            fun dsinit(args: Any?) {
                // The page calls this once its handler is ready, which is when buffered messages
                // can be delivered.
                dispatchPendingMessages()
            }

            @JavascriptInterface
            @Keep
            fun closePage(args:Any):String?
            {
                // The listener can veto the close; otherwise a back press is sent when the context
                // is an Activity. The method returns null before the posted work may have run.
                runOnUiThread {
                    if (closeListener != null) {
                        if (!closeListener!!.onClose()) {
                            return@runOnUiThread
                        }
                    }
                    if (context is Activity) {
                        (context as Activity).onBackPressed()
                    }
                }
                return null
            }

            @JavascriptInterface
            @Keep
            @Throws(JSONException::class)
            fun disableJavascriptDialogBlock(args:Any) {
                val ret = args as JSONObject
                // The flag is inverted: "disable": true sets alertBoxBlock to false.
                alertBoxBlock = !ret.getBoolean("disable")
            }
        },
            "_dsb")
    }

    /**
     * Maps options onto the SDK settings; it runs from init, so it sees the options object as
     * constructed.
     */
    private fun applySettings() {
        cachePath = context.filesDir.absolutePath + "/webcache"
        settings.javaScriptEnabled = options.javaScriptEnabled
        settings.javaScriptCanOpenWindowsAutomatically = options.javaScriptCanOpenWindowsAutomatically //true则允许Js调用window.open()和关闭网页
        settings.builtInZoomControls = options.builtInZoomControls //设置显示webview缩放按钮，默认false
        settings.displayZoomControls = options.displayZoomControls
        settings.allowFileAccess = options.allowFileAccess //允许用户可以访问文件
        settings.setAppCachePath(cachePath)
        // The app cache path is set but the app cache itself is disabled.
        settings.setAppCacheEnabled(false)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.mediaPlaybackRequiresUserGesture = options.mediaPlaybackRequiresUserGesture
        }
        settings.databaseEnabled = options.databaseEnabled
        settings.domStorageEnabled = options.domStorageEnabled
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = options.useWideViewPort
        settings.setSupportZoom(options.supportZoom) //设置Webview支持缩放
        settings.textZoom = options.textZoom
        if(options.transparentBackground) this.setBackgroundColor(Color.TRANSPARENT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted for this view on Lollipop and later.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        }

        when {
            // An empty mode or an unrecognised name leaves the default mixed content mode in
            // place.
            options.mixedContentMode.isNotEmpty() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    when (options.mixedContentMode) {
                        "MIXED_CONTENT_ALWAYS_ALLOW" -> {
                            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                        }
                        "MIXED_CONTENT_NEVER_ALLOW" -> {
                            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        }
                        "MIXED_CONTENT_COMPATIBILITY_MODE" -> {
                            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                        }
                    }
                }

            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Follows the app's debuggable flag, replacing the companion default of true for every
            // instance.
            Companion.setDebugEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

        when {
            // Plugin state is only set below KitKat: "on" and "off" map directly and any other
            // value becomes ON_DEMAND.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT -> {
                when {
                    options.pluginState == "on" -> {
                        settings.pluginState = WebSettings.PluginState.ON
                    }
                    options.pluginState == "off" -> {
                        settings.pluginState = WebSettings.PluginState.OFF
                    }
                    else -> {
                        settings.pluginState = WebSettings.PluginState.ON_DEMAND
                    }
                }
            }
        }



        // Same geolocation rules as setOptions; the database path is only set below Android N.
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

    //调用JavaScript
    fun callJavascript(script: String, callback: ValueCallback<String>? = null){
        // Evaluation always reaches the view on the main thread, immediately when already there
        // and posted otherwise.
        runOnUiThread { evaluateScript(script, callback) }
    }

    fun evaluateJsonResult(source: String, callback: ValueCallback<String>?) {
        // The source is quoted, evaluated with eval in the page, and the result JSON-stringified.
        // Example: "1+1" becomes (function(){return JSON.stringify(eval("1+1"));})();.
        evaluateFormatted(source,
            "(function(){return JSON.stringify(eval(%s));})();", callback
        )
    }

    private fun evaluateFormatted(source: String, format: String?, callback: ValueCallback<String>? = null) {
        // With a format, the source is wrapped in a one-element JSON array and the brackets are
        // stripped, leaving a quoted, escaped literal: a"b gives ["a\"b"] and then "a\"b". With a
        // null format the source runs as is.
        var script = source
        if (format != null) {
            val array = JSONArray()
            array.put(source)
            var scriptSource = array.toString()
            scriptSource = scriptSource.substring(1, scriptSource.length - 1)
            script = java.lang.String.format(format, scriptSource)
        }
        callJavascript(script, callback)
    }

    private fun evaluateScript(script: String, callback: ValueCallback<String>?) {
        // Before KitKat the script runs as a javascript: URL through the base loadUrl, and the
        // callback is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.evaluateJavascript(script, callback)
        } else {
            super.loadUrl("javascript:"+ script)
        }
    }

    fun addJavascriptObject(obj:Any?, namespace:String?) {
        // A null namespace maps to the default ""; a null object is ignored, and a second object
        // for the same namespace replaces the first.
        val name = namespace ?: ""
        if(obj != null){
            javascriptObjects[name] = obj
        }
    }

    /**
     * 清除缓存
     * @param file 缓存文件
     */
    private fun deleteFile(file: File){
        // Recursive and depth-first: children are deleted before their directory.
        if (!file.exists()) {
            Log.e("Webview", "delete file no exists " + file.absolutePath)
            return
        }

        if (file.isFile) {
            file.delete()
        } else if (file.isDirectory) {
            // 处理目录下的文件夹
            val files = file.listFiles()
            for (f in files)
                deleteFile(f)
        }
        file.delete()//如要保留文件夹，只删除文件，请注释这行
    }

    private fun runOnUiThread(runnable: Runnable) {
        // Running inline on the main thread keeps the caller's order; from other threads the work
        // is posted and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * Wraps SyncRunner.runSync with the main handler; the view's canGoBack and canGoForward read
     * their values through it.
     */
    fun <T> runTask(task: SyncRunner.ResultRunnable<T>): SyncRunner.SyncFuture<T> {
        return SyncRunner.runSync(mainHandler, task)
    }

    /**
     * 页面滚动监听
     */
    fun setOnScrollChangedCallback(listener: OnScrollChangedCallback?) {

    }
}
//endregion
