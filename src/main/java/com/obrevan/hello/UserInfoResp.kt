/*
 * Models a user-info response in which only errcode and errmsg may be null; every other field is
 * non-null and has no default.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserInfoResp(
    val errcode: Long?,
    val errmsg: String?,
    val openid: String,
    val nickname: String,
    val sex: Long,
    val province: String,
    val city: String,
    val country: String,
    val headimgurl: String,
    val privilege: List<String>,
    val unionid: String
)
