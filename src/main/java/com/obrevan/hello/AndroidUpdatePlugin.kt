/*
 * Holds one flag, force, which is false unless the JSON sets it.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AndroidUpdatePlugin(
    val force: Boolean = false
)
