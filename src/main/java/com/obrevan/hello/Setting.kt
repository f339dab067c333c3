/*
 * Holds service IDs and keys. umengAppKeyAndroid and mtaAppKeyAndroid default to empty strings
 * when not passed.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Setting(
  val wechatAppID: String,
  val wechatAppSecretExist: Boolean,
  val qqAppID: String,
  val jpushAppKey: String,
  val getuiAppID: String,
  val getuiAppKey: String,
  val getuiAppSecret: String,
  val umengAppKeyAndroid: String = "",
  val mtaAppKeyAndroid: String = ""
  )
