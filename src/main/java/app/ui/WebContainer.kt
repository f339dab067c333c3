/*
 * Hosts a single web view inside a pull-to-refresh layout, with an optional loading indicator, all
 * driven by AppGlobals.config. The constructor creates YPWebViewX5 when x5 is enabled and
 * YPWebView otherwise. It hands both the same option map and callbacks, and wraps the plain view
 * in SwipeRefreshLayout and the X5 view in SmartRefreshLayout. Public navigation and lifecycle
 * methods call both views through safe calls, so they reach whichever one exists. Page events come
 * back through onProgressChanged, onPageFinished, onLoadError and showLongClickMenu, which update
 * the refresh layout, the indicator, injected style and script, and a long-press action sheet.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import ansaiwaimai.a.R
import app.webview.OnScrollCallback
import app.webview.OnScrollChangedCallback
import com.obrevan.hello.JsBridge
import com.obrevan.ypwebview.YPWebView
import com.obrevan.ypwebview.YPWebViewX5
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.jetbrains.anko.backgroundColor

class WebContainer: FrameLayout {

    /**
     * The constructor sets only one of webView and x5WebView; swipeRefresh is created only
     * alongside webView and smartRefresh only alongside x5WebView.
     */
    var swipeRefresh: SwipeRefreshLayout? = null
    var smartRefresh: SmartRefreshLayout? = null
    /**
     * Stays null unless loadingAnimation is enabled; in circle style it points at the spinner
     * inside an inflated wrapper, not at a direct child.
     */
    var progressBar:ProgressBar? = null
    var webView : YPWebView? = null
    var x5WebView: YPWebViewX5? = null

    constructor (context: Context) : super(context) {

        if (AppGlobals.config?.x5?.enable == true) {
            x5WebView = YPWebViewX5(context)
        } else {
            webView = YPWebView(context)
        }

        // Shared settings passed to whichever view was created; keys missing from the map are
        // simply not sent.
        var options =  mutableMapOf<String,Any?>()

        // allowCustomScheme becomes true when urlApp is enabled, false only when urlApp exists but
        // is disabled, and is left out entirely when urlApp is null.
        if (AppGlobals.config?.urlApp?.enable == true) {
            options["allowCustomScheme"] = true
        } else {
            if (AppGlobals.config?.urlApp != null && AppGlobals.config?.urlApp?.enable == false) {
                options["allowCustomScheme"] = false
            }
        }

        if (AppGlobals.config?.ua?.addUaInfo != null) {
            options["addUaInfo"] = AppGlobals.config?.ua!!.addUaInfo
        }

        // Always present: true whenever a geoLocation section exists, whatever it contains.
        options["allowGeoLocation"] = AppGlobals.config?.geoLocation != null

        // Setting isDebug to true before clearing means later constructions skip this step while
        // the flag stays true; the view was already created above, so clearCache reaches it.
        if (AppGlobals.config?.autoClearCache?.enable == true && AppGlobals.isDebug != true) {
            AppGlobals.isDebug = true
            clearCache(true)
        }

        // The two views take the same lambdas but different console and custom-view handler
        // classes, and each exposes JsBridge under the name "jsBridge" through its own
        // registration method.
        if (webView != null) {
            webView?.setListeners(
                    options = options,
                    onLoadError = { url, code, message -> onLoadError(url,code,message)},
                    onConsoleMessage = LogConsole(),
                    onProgressChanged = { progress -> onProgressChanged(progress)},
                    onPageFinished = { url -> onPageFinished(url) },
                    onShowCustomView = ShowCustomViewLegacy(context),
                    onHideCustomView = HideCustomViewLegacy(context),
                    onLongClick = {  url,imageUrl, src -> showLongClickMenu(url,imageUrl,src) }
            )
            webView?.jsDialogTitle = AppGlobals.config?.base?.dialogTitle

            webView?.putNativeObject(JsBridge(),"jsBridge")

        } else {
            x5WebView?.configure(
                optionMap = options,
                onLoadError = { url, code, message -> onLoadError(url,code,message)},
                onConsoleMessage = LogConsoleLegacy(),
                onProgressChanged = { progress -> onProgressChanged(progress)},
                onPageFinished = { url -> onPageFinished(url) },
                onShowCustomView = ShowCustomView(context),
                onHideCustomView = HideCustomView(context),
                onLongClick = {  url,imageUrl, src -> showLongClickMenu(url,imageUrl,src) }
            )
            x5WebView?.jsDialogTitle = AppGlobals.config?.base?.dialogTitle
            x5WebView?.addJavascriptObject(JsBridge(),"jsBridge")
        }

        val webViewParams:FrameLayout.LayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        if (webView != null) {
            swipeRefresh = SwipeRefreshLayout(context)
            swipeRefresh?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // Pulling down reloads whichever view exists; onPageFinished later turns the spinner
            // off.
            swipeRefresh?.setOnRefreshListener {
                reload()
            }
            // Starts disabled when pull refresh is off; the scroll callback below keeps it off.
            if (AppGlobals.config?.pullRefresh?.enable != true) {
                swipeRefresh?.isEnabled = false
            }

            webView?.layoutParams = webViewParams
            swipeRefresh?.addView(webView)
            addView(swipeRefresh)

            // pull-to-refresh is only allowed while the page is scrolled to the top
            webView?.onScrollChangedCallback = object : OnScrollChangedCallback {
                // Refresh is enabled only at the very top: with pull refresh on, y = 0 enables it
                // and y = 120 disables it, so pulling down mid-page scrolls the page instead.
                override fun onPositionChanged(x: Int, y: Int) {
                    if (AppGlobals.config?.pullRefresh?.enable != true) {
                        swipeRefresh?.isEnabled = false
                    } else {
                        swipeRefresh?.isEnabled = y == 0
                    }
                }
            }
        } else {
            smartRefresh = SmartRefreshLayout(context)
            smartRefresh?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            smartRefresh?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    reload()
                }
            })
            // Without a header set, SmartRefreshLayout would have nothing to draw during the pull.
            smartRefresh?.setRefreshHeader(ClassicsHeader(context))
            if (AppGlobals.config?.pullRefresh?.enable != true) {
                smartRefresh?.isEnabled = false
            }
            x5WebView?.layoutParams = webViewParams
            smartRefresh?.addView(x5WebView)
            addView(smartRefresh)

            // The X5 view reports over-scroll gestures rather than positions, so refresh stays off
            // until an over-scroll begins at an edge and is switched off again when the swipe
            // ends.
            x5WebView?.setOnScrollCallback(object :OnScrollCallback {
                override fun onOverScrollStart() {
                    if (smartRefresh != null) {
                        // Turns on only when currently off and the config allows pull refresh, so
                        // a disabled feature never becomes active here.
                        if (!smartRefresh!!.isEnabled && AppGlobals.config?.pullRefresh?.enable == true) {
                            smartRefresh?.isEnabled = true
                            smartRefresh?.setEnableRefresh(true)
                        }
                    }
                }

                override fun onSwipeEnd() {
                    if (smartRefresh != null) {
                        // Any refresh still running is finished before the layout is disabled,
                        // leaving no header stuck open.
                        smartRefresh?.finishRefresh()
                        smartRefresh?.isEnabled = false
                        smartRefresh?.setEnableRefresh(false)
                    }
                }

            })
        }

        // Views added later in a FrameLayout draw above earlier ones, so the indicator overlays
        // the web view.
        if (AppGlobals.config?.loadingAnimation != null && AppGlobals.config?.loadingAnimation?.enable == true) {
            if (AppGlobals.config?.loadingAnimation?.style == LayoutMode.horizontal) {
                progressBar = LayoutInflater.from(context).inflate(R.layout.loading_animation_horizontal,null,false) as ProgressBar
                // A 2 dp strip pinned to the top, with a grey track behind the coloured fill.
                progressBar?.layoutParams= FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(2),Gravity.TOP)
                progressBar!!.backgroundColor = Color.parseColor("#C0C0C0")

                val color = Color.parseColor(AppGlobals.config!!.loadingAnimation!!.foregroundColor)
                val colorDrawable = ColorDrawable(color)
                // ProgressBar sets the drawable level to progress/max × 10000 and ClipDrawable
                // shows that share from the left: if the layout keeps the default max of 100,
                // progress 50 gives level 5000 and shows the left half.
                val clipDrawable = ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
                progressBar?.progressDrawable = clipDrawable
                progressBar?.progress = 0

                addView(progressBar)
            } else {
                // The circle layout is added as a whole so its own positioning of the spinner
                // applies.
                val layout = LayoutInflater.from(context).inflate(R.layout.loading_animation_circle,null,false) as RelativeLayout
                progressBar = layout.findViewById(R.id.progress_circle) as ProgressBar?
                val drawable = progressBar?.indeterminateDrawable?.mutate()
                drawable?.setColorFilter(Color.parseColor(AppGlobals.config!!.loadingAnimation!!.foregroundColor), PorterDuff.Mode.SRC_IN);
                addView(layout)
            }
        }
    }

    /**
     * Like the methods that follow, this calls both views; because only one is non-null, only the
     * existing view receives the call.
     */
    fun destroyWebViews() {
        x5WebView?.destroy()
        webView?.destroy()
    }

    fun goBack() {
        x5WebView?.goBack()
        webView?.goBack()
    }

    fun goForward() {
        x5WebView?.goForward()
        webView?.goForward()
    }

    fun pauseWebViews() {
        x5WebView?.onPause()
        webView?.onPause()
    }

    fun resumeWebViews() {
        x5WebView?.onResume()
        webView?.onResume()
    }

    fun reload() {
        x5WebView?.reload()
        webView?.reload()
    }

    /**
     * title and description check webView first while url checks x5WebView first; since only one
     * view exists, the order does not change the result.
     */
    val title: String? get() {
        return if (webView != null) {
            webView!!.title
        } else if (x5WebView != null) {
            x5WebView!!.title
        } else {
            null
        }
    }

    val url: String? get() {
        return if (x5WebView != null) {
            x5WebView!!.url
        } else if (webView != null) {
            webView!!.url
        } else {
            null
        }
    }

    val description: String? get() {
        return if (webView != null) {
            webView!!.desc
        } else if (x5WebView != null) {
            x5WebView!!.desc
        } else {
            null
        }
    }
    /**
     * Falls back to webView without a null check, so it expects the constructor to have created
     * one of the two views.
     */
    fun canGoBack():Boolean {
        return if (x5WebView != null) {
            x5WebView!!.canGoBack()
        } else {
            webView!!.canGoBack()
        }
    }
    /**
     * Runs on every finished load, so the configured CSS and JS are applied again after each
     * navigation; null or empty strings are skipped.
     */
    fun onPageFinished(url:String?) {
        // Clears whichever refresh layout exists, ending a pull started by reload().
        swipeRefresh?.isRefreshing = false
        smartRefresh?.finishRefresh()

        if (webView != null) {
            val style = AppGlobals.config?.injectStyle
            if (style?.styleCode != null && style.styleCode != "") {
                webView?.injectStyle(style.styleCode!!)
            }
            if (style?.styleUrl != null && style.styleUrl != "") {
                webView?.injectStylesheet(style.styleUrl!!)
            }

            val script = AppGlobals.config?.injectCode
            if (script?.scriptCode != null && script.scriptCode != "") {
                // The plain view runs inline code with postScript and loads script URLs with
                // injectScriptFile; the X5 branch uses callJavascript and injectScript for the
                // same two cases.
                webView?.postScript(script.scriptCode!!)
            }
            if (script?.scriptUrl != null && script.scriptUrl != "") {
                webView?.injectScriptFile(script.scriptUrl!!)
            }
        } else {
            val style = AppGlobals.config?.injectStyle
            if (style?.styleCode != null && style.styleCode != "") {
                x5WebView?.injectStyle(style.styleCode!!)
            }
            if (style?.styleUrl != null && style.styleUrl != "") {
                x5WebView?.injectStylesheet(style.styleUrl!!)
            }

            val script = AppGlobals.config?.injectCode
            if (script?.scriptCode != null && script.scriptCode != "") {
                x5WebView?.callJavascript(script.scriptCode!!)
            }
            if (script?.scriptUrl != null && script.scriptUrl != "") {
                x5WebView?.injectScript(script.scriptUrl!!)
            }

        }
    }
    /**
     * At 100 the indicator is hidden. Below that it is shown, except that in circle style the
     * spinner is hidden while a pull refresh is running, leaving the refresh header as the only
     * busy marker. For example, progress 40 during a SwipeRefreshLayout refresh with circle style
     * leaves it invisible.
     */
    fun onProgressChanged(progress:Int) {
        progressBar?.progress = progress
        if (progress == 100) {
            progressBar?.visibility = View.INVISIBLE
        } else {
            if ((swipeRefresh != null && swipeRefresh!!.isRefreshing) || smartRefresh?.state == RefreshState.Refreshing) {
                if (AppGlobals.config?.loadingAnimation?.style == LayoutMode.circle) {
                    progressBar?.visibility = View.INVISIBLE
                } else {
                    // The visibility check avoids setting it again on every progress tick.
                    if (progressBar?.visibility != VISIBLE) {
                        progressBar?.visibility = View.VISIBLE
                    }
                }
            } else {
                if (progressBar?.visibility != VISIBLE) {
                    progressBar?.visibility = View.VISIBLE
                }
            }
        }
    }

    fun onLoadError(url:String?,code:Int?,message:String?) {
        Log.v(AppGlobals.logTag,"onLoadError url:$url code:$code message:$message")
        if (AppGlobals.config?.networkAlert != null && AppGlobals.config?.networkAlert?.enableNetworkErrorAlert == true) {
            Handler().postDelayed({
                webView?.loadAsset("network_alert/index.html")
                x5WebView?.loadUrl("file:///android_asset/network_alert/index.html")
            },200)
        }
    }

    fun loadUrl(url:String) {
        x5WebView?.loadUrl(url)
        webView?.loadUrl(url)
    }

    fun clearCache(includeDiskFiles: Boolean) {
        x5WebView?.clearCache(includeDiskFiles)
        webView?.clearCache(includeDiskFiles)
    }

    /**
     * Handles only the video and image request codes, and forwards only when the active chrome
     * client still holds a pending file callback, so an unrelated result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AppGlobals.videoMode  || requestCode == AppGlobals.imageMode) {
            if (webView != null) {
                if (webView?.nativeChromeClient?.filePathCallback != null || webView?.nativeChromeClient?.uploadMessage != null) {
                    webView?.nativeChromeClient?.onFileChooserResult(resultCode, data)
                }
            } else {
                if (x5WebView?.webChromeClient?.filePathCallback != null || x5WebView?.webChromeClient?.uploadMessage != null) {
                    x5WebView?.webChromeClient?.onFileChooserResult(resultCode, data)
                }
            }
        }
    }


    /**
     * Does nothing without a longClick config section. Otherwise it builds the sheet items from
     * the enabled flags.
     */
    fun showLongClickMenu(url:String?,imageUrl:String?,src:String?) {

        if (AppGlobals.config?.longClick == null) {
            return
        }

        val actionItems = mutableListOf<LongClickActionItem>()

        // Link entries carry the link URL and a null image URL; image entries below do the
        // reverse. When a press reports both, link entries come first.
        if (url != null) {
             if (AppGlobals.config?.longClick?.linkOpenInBrowser == true) {
                actionItems.add(LongClickActionItem(LongClickActionType.linkOpenInBrowser,"在浏览器中打开",url,null,src))
            }
             if (AppGlobals.config?.longClick?.linkCopyUrl == true) {
                actionItems.add(LongClickActionItem(LongClickActionType.linkCopyUrl,"复制网址",url,null,src))
            }
             if (AppGlobals.config?.longClick?.linkShare == true) {
                actionItems.add(LongClickActionItem(LongClickActionType.linkShare,"分享网页链接",url,null,src))
            }
        }

        if (imageUrl != null) {
             if (AppGlobals.config?.longClick?.imageStore == true) {
                actionItems.add(LongClickActionItem(LongClickActionType.imageStore,"保存到相册",null,imageUrl,src))
            }
             if (AppGlobals.config?.longClick?.imageCopyUrl == true) {
                actionItems.add(LongClickActionItem(LongClickActionType.imageCopyUrl,"复制图片地址",null,imageUrl,src))
            }
             if (AppGlobals.config?.longClick?.imageViewBig == true) {
                actionItems.add(LongClickActionItem(LongClickActionType.imageViewBig,"查看大图",null,imageUrl,src))
            }
             if (AppGlobals.config?.longClick?.imageShare == true) {
                actionItems.add(LongClickActionItem(LongClickActionType.imageShare,"分享图片",null,imageUrl,src))
            }
             if (AppGlobals.config?.longClick?.imageRecognizeQrCode == true) {
                actionItems.add(LongClickActionItem(LongClickActionType.imageRecognizeQrCode,"识别二维码",null,imageUrl,src))
            }
        }

        // The custom ActionSheet is registered with the XPopup builder and then shown directly.
        com.lxj.xpopup.XPopup.Builder(context).let {
            val actionSheet = ActionSheet(context, actionItems.toTypedArray())
            it.asCustom(actionSheet)
            actionSheet.show()
        }
    }

}
