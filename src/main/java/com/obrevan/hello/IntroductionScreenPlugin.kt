/*
 * Holds a required list of image strings, read by its JSON adapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IntroductionScreenPlugin(
    val images: List<String>
)
