/*
 * Holds a pay response of nine required strings, plus camelCase aliases for the two return fields.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PackClientWxPayResponse(

    val return_code: String,

    val return_msg: String,

    val prepayId: String,

    val appId: String,

    val partnerId: String,

    val nonceStr: String,

    val packageValue: String,

    val timestamp: String,

    val sign: String,

    ) {
    // the callers' names for the JSON fields
    val returnCode = return_code
    /**
     * Body properties stay out of equals, the copy parameters and toString.
     */
    val returnMsg = return_msg
}
