/*
 * One-field value type; stub keeps its default when the JSON omits it.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeoLocationPlugin(val stub: String = "")
