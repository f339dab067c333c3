/*
 * Holds an optional style code and style URL, both null unless given.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InjectStylePlugin(
    val styleCode: String? = null,
    val styleUrl: String? = null
)
