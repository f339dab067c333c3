/*
 * Describes one action entry: a required type, optional display fields, and nested child actions
 * of the same type, all of which default to null.
 */
package com.obrevan.hello

import app.ui.ActionType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActionItem(
    val type:ActionType,
    val url: String? = null,
    val text:String? = null,
    val actions:List<ActionItem>? = null,
    val icon:Int? = null,
    val title:String? = null,
    val desc: String? = null,
    val imgUrl: String? = null
)
