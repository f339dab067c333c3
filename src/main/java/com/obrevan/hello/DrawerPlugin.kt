/*
 * Holds five values that DrawerPluginJsonAdapter requires, since none has a default.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DrawerPlugin(
    val showAppIcon: Boolean,
    val useDefaultColor: Boolean,
    val foregroundColor: String,
    val backgroundColor: String,
    val actions: List<ActionItem>
)
