/*
 * Holds a mutable enable flag that defaults to false when JSON omits it.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class X5Plugin(
    var enable: Boolean = false
) {
    fun withEnable(enable: Boolean) = X5Plugin(enable)
}
