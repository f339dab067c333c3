/*
 * Three click kinds: single tap, double tap, and single confirm.
 */
package app.ui

enum class ClickType { single_tap, double_tap, single_confirm }
