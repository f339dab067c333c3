/*
 * Receives a new scroll position as x and y.
 */
package app.webview

interface OnScrollChangedCallback {
    abstract fun onPositionChanged(x: Int, y: Int)
}
