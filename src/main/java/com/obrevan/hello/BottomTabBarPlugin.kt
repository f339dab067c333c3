/*
 * Holds two color strings and an ActionItem list, all three required by its JSON adapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BottomTabBarPlugin(
    val foregroundColor: String,
    val backgroundColor: String,
    val items: List<ActionItem>
)
