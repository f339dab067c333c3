package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PackClientWxLoginResponse(
    val return_code: String,
    val return_msg: String,

    val access_token_resp: AccessTokenResp?,
    val user_info_resp: UserInfoResp?
)
