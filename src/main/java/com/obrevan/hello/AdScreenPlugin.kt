/*
 * Ad screen settings: imageUrl is required, linkUrl defaults to null and duration to 3 seconds.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdScreenPlugin(
    val imageUrl: String,
    val linkUrl: String? = null,
    val duration: Int = 3
)
