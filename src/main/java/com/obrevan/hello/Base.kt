/*
 * Core app settings: appKey, name, version, serverUrl and homeUrl are required; the rest have
 * defaults, e.g. build 1 and orientation auto.
 */
package com.obrevan.hello

import app.ui.ScreenOrientation
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Base(
    val appKey: String,
    val name: String,
    val subtitle: String = "",
    val version: String,
    val build: Int = 1,
    val serverUrl: String,
    val homeUrl: String,
    val appIcon: String = "",
    val dialogTitle: String = "",
    val folderName: String = "",
    val orientation: ScreenOrientation = ScreenOrientation.auto
)
