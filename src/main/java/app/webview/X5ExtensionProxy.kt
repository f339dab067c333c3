/*
 * Forwards the touch, scroll and overscroll hooks of an X5 client extension to the view's
 * callbackClient. Each method passes its arguments through unchanged and returns the client's
 * result, so all the handling lives in that client. invalidate does nothing.
 */
package app.webview

import android.view.MotionEvent
import android.view.View
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension
import com.obrevan.ypwebview.YPWebViewX5

class X5ExtensionProxy(webView: YPWebViewX5) : ProxyWebViewClientExtension() {
    private val webView = webView

    override fun dispatchTouchEvent(event: MotionEvent?, view: View?): Boolean {
        // The returned Boolean comes from the client; true means the event was consumed.
        return webView.callbackClient.dispatchTouchEvent(event, view)
    }

    override fun computeScroll(view: View?) {
        webView.callbackClient.computeScroll(view)
    }

    override fun onOverScrolled(
        scrollX: Int,
        scrollY: Int,
        clampedX: Boolean,
        clampedY: Boolean,
        view: View?
    ) {
        webView.callbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view)
    }

    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean,
        view: View?
    ): Boolean {
        // All ten arguments pass through. The result follows View.overScrollBy, where true means
        // the scroll was clamped at an overscroll bound.
        return webView.callbackClient.overScrollBy(
            deltaX,
            deltaY,
            scrollX,
            scrollY,
            scrollRangeX,
            scrollRangeY,
            maxOverScrollX,
            maxOverScrollY,
            isTouchEvent,
            view
        );
    }

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int, view: View?) {
        webView.callbackClient.onScrollChanged(left, top, oldLeft, oldTop, view)
    }

    override fun onTouchEvent(event: MotionEvent?, view: View?): Boolean {
        return webView.callbackClient.onTouchEvent(event, view)
    }

    override fun onInterceptTouchEvent(event: MotionEvent?, view: View?): Boolean {
        return webView.callbackClient.onInterceptTouchEvent(event, view)
    }

    /**
     * Left empty, so invalidation is not forwarded.
     */
    override fun invalidate() {
    }

}
