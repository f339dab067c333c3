/*
 * A callback client for an X5 web view. It sends each touch and scroll hook to the view's matching
 * super_ method, and also watches touches to report swipes and overscroll. onTouchEvent stores the
 * Y position at ACTION_DOWN. At ACTION_UP it compares the two positions to set movedUp and may
 * fire onSwipeEnd. overScrollBy reads movedUp to decide whether to fire onOverScrollStart. The
 * super_ calls supply the view's default behaviour, so every override must keep making them.
 */
package app.webview

import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.tencent.smtt.sdk.WebViewCallbackClient
import com.obrevan.ypwebview.YPWebViewX5
import app.ui.AppGlobals
import kotlin.math.abs

class X5ScrollCallback(ypWebView: YPWebViewX5) : WebViewCallbackClient {
    val webView = ypWebView
    /**
     * The Y position of the last ACTION_DOWN, relative to the view.
     */
    private var touchStartY = 0f
    /**
     * True when the last finished gesture ended at or above its starting Y; false before any
     * gesture.
     */
    private var movedUp = false

    override fun computeScroll(view: View?) {
        webView.super_computeScroll()
    }

    override fun dispatchTouchEvent(event: MotionEvent?, view: View?): Boolean {
        return webView.super_dispatchTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent?, view: View?): Boolean {
        return webView.super_onInterceptTouchEvent(event)
    }

    override fun onOverScrolled(
        scrollX: Int,
        scrollY: Int,
        clampedX: Boolean,
        clampedY: Boolean,
        view: View?
    ) {
        Log.v(AppGlobals.logTag, "X5 onOverScrolled "+scrollY)
        webView.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int, view: View?) {
        Log.v(AppGlobals.logTag, "X5 onScrollChanged "+top)
        webView.super_onScrollChanged(left, top, oldLeft, oldTop)
    }

    override fun onTouchEvent(event: MotionEvent?, view: View?): Boolean {

        if ( event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.v(AppGlobals.logTag, "X5 onTouchEvent ACTION_DOWN "+webView.webScrollY)
            touchStartY = event.getY()
        } else if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            Log.v(AppGlobals.logTag, "X5 onTouchEvent ACTION_UP "+webView.webScrollY)
            val touchEndY = event.getY()

            // An equal Y counts as moved up: a start of 300 and an end of 300 give true.
            movedUp = touchEndY <= touchStartY

            // The swipe must move more than 20 pixels in either direction. Starting at 300, an end
            // of 279 (21 px) fires onSwipeEnd, while an end of 281 (19 px) does not.
            if (abs(touchEndY - touchStartY) > 20f && webView.onScrollCallback != null) {
                webView.onScrollCallback?.onSwipeEnd()
            }
        }

        return webView.super_onTouchEvent(event)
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
        Log.v(AppGlobals.logTag, "X5 overScrollBy "+scrollY)
        // movedUp is set only on ACTION_UP, so this uses the previous finished gesture. Before any
        // gesture, its false value fires the callback on every overscroll.
        if (!movedUp) {
            if(webView.onScrollCallback != null){
                webView.onScrollCallback?.onOverScrollStart()
            }
        }

        return webView.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent)
    }

    /**
     * Left empty, so invalidation triggers nothing here.
     */
    override fun invalidate() {
    }

}
