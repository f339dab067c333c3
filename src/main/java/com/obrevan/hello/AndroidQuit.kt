/*
 * Holds one ClickType, which is single_confirm when the JSON omits it.
 */
package com.obrevan.hello

import app.ui.ClickType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AndroidQuit(
    val type: ClickType = ClickType.single_confirm
)
