/*
 * One-field value type; stub has no default, so the JSON must supply it.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetuiPlugin(val stub: String)
