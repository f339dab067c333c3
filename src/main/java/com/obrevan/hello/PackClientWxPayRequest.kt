/*
 * Holds the five fields of a pay request, all required, with amount as a long.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PackClientWxPayRequest(

    val app_key: String,

    val app_type: String,

    val orderid: String,

    /**
     * 支付标题
     */
    val title: String,

    /**
     * 支付金额
     */
    val amount: Long
)
