/*
 * App bar settings: enable, title and both color strings are required, while the left and right
 * action lists may be absent or null and default to null.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppBarPlugin(
    val enable: Boolean,
    val title: String,
    val foregroundColor: String,
    val backgroundColor: String,
    val leftActions: List<ActionItem>? = null,
    val rightActions: List<ActionItem>? = null
)
