/*
 * Converts AccessTokenResp to and from JSON objects through Moshi. fromJson matches each name
 * against the options table, keeps each value in a local, skips names it does not know, and then
 * builds the object. It throws JsonDataException when a required field is null or missing. toJson
 * writes the eight snake_case names in a fixed order. Each sub-adapter is taken once from the
 * Moshi instance when the adapter is built.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AccessTokenRespJsonAdapter(moshi: Moshi) : JsonAdapter<AccessTokenResp>() {
  /**
   * The order here must match the branches in fromJson: selectName returns 0 for errcode through 7
   * for unionid, and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("errcode", "errmsg",
      "access_token", "expires_in", "refresh_token", "openid", "scope", "unionid")

  /**
   * Uses the boxed Long type so that errcode can be null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "errcode")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "errmsg")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "access_token")

  /**
   * Asks for the primitive long type because expires_in is non-null, and fromJson still guards
   * against a null result.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "expires_in")

  /**
   * Fields may come in any order, and if a name repeats, the later value replaces the earlier one.
   */
  override fun fromJson(reader: JsonReader): AccessTokenResp {
    var errcode: Long? = null
    var errmsg: String? = null
    var accessToken: String? = null
    var expiresIn: Long? = null
    var refreshToken: String? = null
    var openid: String? = null
    var scope: String? = null
    var unionid: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> errcode = nullableLongAdapter.fromJson(reader)
        1 -> errmsg = nullableStringAdapter.fromJson(reader)
        // An explicit JSON null for a required field fails here and reports that field's path,
        // before the rest of the object is read.
        2 -> accessToken = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'access_token' was null at ${reader.path}")
        3 -> expiresIn = longAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'expires_in' was null at ${reader.path}")
        4 -> refreshToken = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'refresh_token' was null at ${reader.path}")
        5 -> openid = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'openid' was null at ${reader.path}")
        6 -> scope = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'scope' was null at ${reader.path}")
        7 -> unionid = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'unionid' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue drops the whole value, including any nested object or array, so the loop
          // picks up again at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required local that is still null after the loop means its name never appeared. For
    // example, a reply with only errcode and errmsg throws "Required property 'access_token'
    // missing", because access_token is checked first.
    return AccessTokenResp(
        errcode = errcode,
        errmsg = errmsg,
        access_token = accessToken ?: throw JsonDataException(
            "Required property 'access_token' missing at ${reader.path}"),
        expires_in = expiresIn ?: throw JsonDataException(
            "Required property 'expires_in' missing at ${reader.path}"),
        refresh_token = refreshToken ?: throw JsonDataException(
            "Required property 'refresh_token' missing at ${reader.path}"),
        openid = openid ?: throw JsonDataException(
            "Required property 'openid' missing at ${reader.path}"),
        scope = scope ?: throw JsonDataException(
            "Required property 'scope' missing at ${reader.path}"),
        unionid = unionid ?: throw JsonDataException(
            "Required property 'unionid' missing at ${reader.path}")
    )
  }

  /**
   * Only the constructor fields are written, so the output can be read back by fromJson, and
   * accessToken, expiresIn and refreshToken do not appear.
   */
  override fun toJson(writer: JsonWriter, value: AccessTokenResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("errcode")
    nullableLongAdapter.toJson(writer, value.errcode)
    writer.name("errmsg")
    nullableStringAdapter.toJson(writer, value.errmsg)
    writer.name("access_token")
    stringAdapter.toJson(writer, value.access_token)
    writer.name("expires_in")
    longAdapter.toJson(writer, value.expires_in)
    writer.name("refresh_token")
    stringAdapter.toJson(writer, value.refresh_token)
    writer.name("openid")
    stringAdapter.toJson(writer, value.openid)
    writer.name("scope")
    stringAdapter.toJson(writer, value.scope)
    writer.name("unionid")
    stringAdapter.toJson(writer, value.unionid)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(AccessTokenResp)"
}
