/*
 * resolve and onSuccess forward to onResult; cancel and onFailure forward to onComplete.
 */
package app.webview

interface ResultCallback<T> {
    fun onResult(value: T)
    fun onComplete()

    fun resolve(value: T) = onResult(value)

    fun onSuccess(value: T) = onResult(value)

    fun cancel() = onComplete()

    fun onFailure() = onComplete()
}
