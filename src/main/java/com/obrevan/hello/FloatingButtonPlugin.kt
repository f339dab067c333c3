/*
 * Holds five required values, including one nested ActionItem, read and written by
 * FloatingButtonPluginJsonAdapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FloatingButtonPlugin(
    val useDefaultColor: Boolean,
    val foregroundColor: String,
    val backgroundColor: String,
    val icon: Int,
    val action: ActionItem
)
