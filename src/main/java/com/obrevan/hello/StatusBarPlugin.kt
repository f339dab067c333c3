/*
 * Holds the status bar settings, each with a default, and is decoded by a Moshi-generated adapter.
 */
package com.obrevan.hello

import app.ui.StatusBarStyle
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatusBarPlugin(
        val show: Boolean = false,
        val useDefaultColor: Boolean = false,
        val backgroundColor: String = "0xFFFFFFFF",
        val foregroundColor: StatusBarStyle = StatusBarStyle.dark
)
