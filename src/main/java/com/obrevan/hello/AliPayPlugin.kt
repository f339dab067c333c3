/*
 * Holds a single stub string with a default, so an empty JSON object is enough to build it.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AliPayPlugin(val stub: String = "")
