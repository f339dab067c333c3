/*
 * Callbacks that X5ScrollCallback fires when an overscroll starts and when a swipe ends.
 */
package app.webview

// 监听滚动事件的回调
interface OnScrollCallback {
    fun onOverScrollStart()
    fun onSwipeEnd()
}
