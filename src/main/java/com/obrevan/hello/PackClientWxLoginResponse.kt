/*
 * Holds two non-null strings and two nullable nested objects, keyed in JSON by the property names.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PackClientWxLoginResponse(
    val returnCode: String,
    val returnMsg: String,

    val accessTokenResp: AccessTokenResp?,
    val userInfoResp: UserInfoResp?
)
