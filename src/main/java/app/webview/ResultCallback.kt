package app.webview

interface ResultCallback<T> {
    fun onResult(value: T)
    fun onComplete()
}
