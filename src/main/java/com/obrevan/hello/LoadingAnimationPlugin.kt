/*
 * Loading animation settings: an on/off flag, a layout style and a required foreground color.
 */
package com.obrevan.hello

import app.ui.LayoutMode
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoadingAnimationPlugin(
    val enable: Boolean = false,
    val style: LayoutMode = LayoutMode.horizontal,
    val foregroundColor: String,
)
