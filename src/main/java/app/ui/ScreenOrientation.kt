/*
 * Orientation modes: automatic, or fixed to landscape or portrait.
 */
package app.ui

enum class ScreenOrientation {
    auto,
    landscape,
    portrait,
}
