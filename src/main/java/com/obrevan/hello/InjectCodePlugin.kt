/*
 * Holds an optional script code and script URL, both null unless given.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InjectCodePlugin(
    val scriptCode: String? = null,
    val scriptUrl: String? = null
)
