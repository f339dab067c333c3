/*
 * Mutable web view options with their defaults; nothing in this class applies them.
 */
package app.webview

class WebViewSettings {
    var cacheEnabled: Boolean = false
    var cacheMode = "on"
        set(value) {}
    var databaseEnabled: Boolean = false
    var javaScriptEnabled: Boolean = true// 是否支持JavaScript
    var useWideViewPort: Boolean = true
    // 支持缩放
    var supportZoom: Boolean = true
    // 设置是否应使用其内置的缩放机制。如果它是真实的，WebView把它当作真的使用其下面的支持将被使用。否则，如果它是假的，WebView将禁止任何缩放。
    var builtInZoomControls: Boolean = true
    var displayZoomControls: Boolean = false//隐藏原生的缩放控件
    var loadWithOverviewMode: Boolean = true// 缩放至屏幕的大小
    var allowUniversalAccess: Boolean = true//支持跨域访问
    var domStorageEnabled: Boolean = true//使用DomStorage
    /**
     * Stored as the name of a mode rather than as an integer constant; the default allows mixed
     * content.
     */
    var mixedContentMode: String = "MIXED_CONTENT_ALWAYS_ALLOW" //两种模式：MIXED_CONTENT_ALWAYS_ALLOW=允许所有访问，MIXED_CONTENT_NEVER_ALLOW = 都不允许访问
    var scrollEnabled: Boolean = true
    /**
     * Text zoom as a percentage; at 100 the text is not scaled.
     */
    var textZoom:Int = 100
    var allowFileAccess = false
    var zoomEnabled = true //允许缩放
    var debugEnabled: Boolean = false
    var loadImages: Boolean = false
    var allowCustomScheme: Boolean = true
    var addUaInfo: String = ""
    var clearCache: Boolean = false
    var allowGeoLocation: Boolean = false
    var javaScriptCanOpenWindowsAutomatically: Boolean = false
    var safeBrowsingEnabled: Boolean = true
    var mediaPlaybackRequiresUserGesture: Boolean = true
    var transparentBackground: Boolean = false
    /**
     * Empty by default, so no plugin state is chosen here.
     */
    var pluginState: String = ""
}
