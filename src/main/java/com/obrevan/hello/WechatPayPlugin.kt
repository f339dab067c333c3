/*
 * Holds one stub string whose constructor default covers an absent JSON key.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WechatPayPlugin(
    val stub: String = ""
) {
    fun withStub(stub: String) = WechatPayPlugin(stub)
}
