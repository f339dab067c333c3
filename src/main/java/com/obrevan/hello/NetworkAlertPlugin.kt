/*
 * Moshi-mapped switches for three network alert kinds, each false when absent.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NetworkAlertPlugin(
    val enableNetworkErrorAlert: Boolean = false,
    val enableNotFoundAlert: Boolean = false,
    val enableServerErrorAlert: Boolean = false,
)
