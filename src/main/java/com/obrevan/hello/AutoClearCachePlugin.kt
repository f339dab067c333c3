/*
 * Holds one enable flag that is false unless the JSON sets it.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AutoClearCachePlugin(
    val enable: Boolean = false
)
