/*
 * Holds an access-token reply: an optional error code and message, six required fields, and
 * camel-case copies of three of them, which the generated adapter never writes.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccessTokenResp(
    val errcode: Long?,
    val errmsg: String?,
    val access_token:String,
    val expires_in:Long,
    val refresh_token:String,
    val openid:String,
    val scope:String,
    val unionid:String
) {
    // the callers' names for the JSON fields
    val accessToken = access_token
    val expiresIn = expires_in
    val refreshToken = refresh_token
}
