/*
 * The two arrangements a layout can take: horizontal or circle.
 */
package app.ui

enum class LayoutMode {
    horizontal,
    circle
}
