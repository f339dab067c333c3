/*
 * Names the two shade choices, light and dark, with lowercase constant names.
 */
package app.ui

enum class BackgroundColor {
    light,
    dark
}
