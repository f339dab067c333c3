/*
 * Holds one JSON object of fifteen required, non-null snake_case fields, which
 * PackClientGetInfoResponseJsonAdapter reads and writes. The class body adds camelCase read-only
 * copies of eleven of them, so callers can use either spelling.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PackClientGetInfoResponse(
    val return_code: String,
    val return_msg: String,

    val pack_app_id: Long,
    val app_key: String,
    val deleted: Boolean,
    val disabled: Boolean,
    val product_level: String,
    val product_platform: String,
    val product_start_at: Long,
    val product_end_at: Long,

    val android_update_version: String,
    val android_update_package_url: String,
    val android_update_package_size: Long,
    val android_update_desc: String,

    val plugins: String
) {
    // the callers' names for the JSON fields
    val returnCode = return_code
    /**
     * These copies sit outside the primary constructor, so equals, hashCode and toString ignore
     * them, while copy recomputes them from the new constructor values.
     */
    val packAppId = pack_app_id
    val appKey = app_key
    val productLevel = product_level
    val productPlatform = product_platform
    val productStartAt = product_start_at
    val productEndAt = product_end_at
    val androidUpdateVersion = android_update_version
    val androidUpdatePackageUrl = android_update_package_url
    val androidUpdatePackageSize = android_update_package_size
    val androidUpdateDesc = android_update_desc
}
