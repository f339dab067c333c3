/*
 * Status bar foreground style; applyStatusBar maps dark to the light-status-bar flag.
 */
package app.ui

enum class StatusBarStyle {
    light,
    dark
}
