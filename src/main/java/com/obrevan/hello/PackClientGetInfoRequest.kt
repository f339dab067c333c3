/*
 * Moshi-mapped request body with an app key and app type, both required.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PackClientGetInfoRequest(
    val app_key: String,
    val app_type: String)
