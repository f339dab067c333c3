/*
 * Reads and writes PackClientWxLoginRequest as a JSON object of three string keys through one
 * shared String adapter. fromJson collects each value into a nullable local and skips unknown
 * keys. It builds the object only after the closing brace and fails on any null or absent key;
 * toJson writes the three keys in a fixed order.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PackClientWxLoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PackClientWxLoginRequest>() {
  /**
   * Indices 0, 1 and 2 here must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "app_key", "app_type", "code")
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "app_key")

  override fun fromJson(reader: JsonReader): PackClientWxLoginRequest {
    var appKey: String? = null
    var appType: String? = null
    var code: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> appKey = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'app_key' was null at ${reader.path}")

        1 -> appType = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'app_type' was null at ${reader.path}")

        2 -> code = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'code' was null at ${reader.path}")

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Drops an unrecognised key and its entire value, so extra fields sent alongside these
          // three never cause a failure.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"app_key":"k","code":"c"} reaches this point with appType still null and
    // throws a JsonDataException naming app_type.
    return PackClientWxLoginRequest(appKey ?: throw JsonDataException(
        "Required property 'app_key' missing at ${reader.path}"), appType ?: throw JsonDataException(
        "Required property 'app_type' missing at ${reader.path}"), code ?: throw JsonDataException(
        "Required property 'code' missing at ${reader.path}"))
  }

  override fun toJson(writer: JsonWriter, value: PackClientWxLoginRequest?) {
    // Null input throws NullPointerException, and nullSafe() is the wrapper for writing nulls.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app_key")
    stringAdapter.toJson(writer, value.app_key)
    writer.name("app_type")
    stringAdapter.toJson(writer, value.app_type)
    writer.name("code")
    stringAdapter.toJson(writer, value.code)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PackClientWxLoginRequest)"
}
