/*
 * Receives one value of type T.
 */
package app.webview

interface ValueConsumer<T> {
    fun accept(value: T)
}
