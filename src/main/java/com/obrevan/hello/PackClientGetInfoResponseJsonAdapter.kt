/*
 * Converts PackClientGetInfoResponse to and from a JSON object, sharing one String, one Long and
 * one Boolean adapter obtained from Moshi. Reading matches each key against a prebuilt name table
 * and stores its value in a nullable local. It builds the object only after the whole JSON object
 * is consumed, and throws JsonDataException for any null value or missing key. Writing emits all
 * fifteen keys in a fixed order from the snake_case constructor properties.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi is used only during construction to look up the three delegate adapters, and no reference
 * to it is kept.
 */
class PackClientGetInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PackClientGetInfoResponse>() {
  /**
   * The order of the keys here fixes the index that selectName returns and fromJson switches on:
   * return_code is 0 and plugins is 14, so inserting or moving a name means renumbering every
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "return_code", "return_msg", "pack_app_id",
      "app_key", "deleted", "disabled", "product_level", "product_platform",
      "product_start_at", "product_end_at", "android_update_version",
      "android_update_package_url", "android_update_package_size",
      "android_update_desc", "plugins")
  /**
   * The trailing field name only labels the lookup, and this one String adapter serves every
   * string field.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "return_code")

  /**
   * Looked up for the primitive long type and shared by all four Long fields.
   */
  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType,
                    emptySet(), "pack_app_id")

  /**
   * Shared by the two Boolean fields, deleted and disabled.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType,
                    emptySet(), "deleted")

  /**
   * Each key's value lands in a nullable local, and a key seen twice keeps its last value because
   * its branch simply reassigns the local.
   */
  override fun fromJson(reader: JsonReader): PackClientGetInfoResponse {
    var returnCode: String? = null
    var returnMsg: String? = null
    var packAppId: Long? = null
    var appKey: String? = null
    var deleted: Boolean? = null
    var disabled: Boolean? = null
    var productLevel: String? = null
    var productPlatform: String? = null
    var productStartAt: Long? = null
    var productEndAt: Long? = null
    var androidUpdateVersion: String? = null
    var androidUpdatePkgUrl: String? = null
    var androidUpdatePkgSize: Long? = null
    var androidUpdateDesc: String? = null
    var plugins: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 when the key is not in the table.
      when (reader.selectName(options)) {
        // A JSON null for a known key fails at once with the reader's current path, rather than
        // waiting for the missing-key check after the loop.
        0 -> returnCode =
            stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'return_code' was null at ${reader.path}")

        1 -> returnMsg = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'return_msg' was null at ${reader.path}")

        2 -> packAppId = longAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'pack_app_id' was null at ${reader.path}")

        3 -> appKey = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'app_key' was null at ${reader.path}")

        4 -> deleted = booleanAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'deleted' was null at ${reader.path}")

        5 -> disabled = booleanAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'disabled' was null at ${reader.path}")

        6 -> productLevel = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'product_level' was null at ${reader.path}")

        7 -> productPlatform = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'product_platform' was null at ${reader.path}")

        8 -> productStartAt = longAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'product_start_at' was null at ${reader.path}")

        9 -> productEndAt = longAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'product_end_at' was null at ${reader.path}")

        10 -> androidUpdateVersion = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'android_update_version' was null at ${reader.path}")

        11 -> androidUpdatePkgUrl = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'android_update_package_url' was null at ${reader.path}")

        12 -> androidUpdatePkgSize = longAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'android_update_package_size' was null at ${reader.path}")

        13 -> androidUpdateDesc = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'android_update_desc' was null at ${reader.path}")

        14 -> plugins = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'plugins' was null at ${reader.path}")

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unmatched name and its whole value, nested objects included, are consumed so
          // the loop resumes at the next key; for example, an extra key "build":{"n":1} is dropped
          // without error.
          reader.skipValue()
        }
      }
    }
    // The closing brace is consumed before construction, which leaves the reader positioned after
    // this object for whatever reads next.
    reader.endObject()
    // A key absent from the input leaves its local null, so the elvis operator throws a
    // JsonDataException naming that key; for example, JSON without "plugins" fails here after
    // every other field was read.
    return PackClientGetInfoResponse(returnCode ?:
        throw JsonDataException("Required property 'return_code' missing at ${reader.path}"),
        returnMsg ?: throw JsonDataException("Required property 'return_msg' missing at ${reader.path}"),
        packAppId ?: throw JsonDataException("Required property 'pack_app_id' missing at ${reader.path}"),
        appKey ?: throw JsonDataException("Required property 'app_key' missing at ${reader.path}"),
        deleted ?: throw JsonDataException("Required property 'deleted' missing at ${reader.path}"),
        disabled ?: throw JsonDataException("Required property 'disabled' missing at ${reader.path}"),
        productLevel ?: throw JsonDataException("Required property 'product_level' missing at ${reader.path}"),
        productPlatform ?: throw JsonDataException("Required property 'product_platform' missing at ${reader.path}"),
        productStartAt ?: throw JsonDataException("Required property 'product_start_at' missing at ${reader.path}"),
        productEndAt ?: throw JsonDataException("Required property 'product_end_at' missing at ${reader.path}"),
        androidUpdateVersion ?: throw JsonDataException("Required property 'android_update_version' missing at ${reader.path}"),
        androidUpdatePkgUrl ?: throw JsonDataException("Required property 'android_update_package_url' missing at ${reader.path}"),
        androidUpdatePkgSize ?: throw JsonDataException("Required property 'android_update_package_size' missing at ${reader.path}"),
        androidUpdateDesc ?: throw JsonDataException("Required property 'android_update_desc' missing at ${reader.path}"),
        plugins ?: throw JsonDataException("Required property 'plugins' missing at ${reader.path}"))
  }

  /**
   * The output always has all fifteen keys, taken from the constructor properties; the camelCase
   * copies in the class body are never written.
   */
  override fun toJson(writer: JsonWriter,
      value: PackClientGetInfoResponse?) {
    // A null value is rejected outright; wrapping this adapter with nullSafe() lets a null be
    // written as JSON null instead.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("return_code")
    stringAdapter.toJson(writer, value.return_code)
    writer.name("return_msg")
    stringAdapter.toJson(writer, value.return_msg)
    writer.name("pack_app_id")
    longAdapter.toJson(writer, value.pack_app_id)
    writer.name("app_key")
    stringAdapter.toJson(writer, value.app_key)
    writer.name("deleted")
    booleanAdapter.toJson(writer, value.deleted)
    writer.name("disabled")
    booleanAdapter.toJson(writer, value.disabled)
    writer.name("product_level")
    stringAdapter.toJson(writer, value.product_level)
    writer.name("product_platform")
    stringAdapter.toJson(writer, value.product_platform)
    writer.name("product_start_at")
    longAdapter.toJson(writer, value.product_start_at)
    writer.name("product_end_at")
    longAdapter.toJson(writer, value.product_end_at)
    writer.name("android_update_version")
    stringAdapter.toJson(writer, value.android_update_version)
    writer.name("android_update_package_url")
    stringAdapter.toJson(writer, value.android_update_package_url)
    writer.name("android_update_package_size")
    longAdapter.toJson(writer, value.android_update_package_size)
    writer.name("android_update_desc")
    stringAdapter.toJson(writer, value.android_update_desc)
    writer.name("plugins")
    stringAdapter.toJson(writer, value.plugins)
    writer.endObject()
  }

  /**
   * Names the adapter and its target type when the adapter is printed.
   */
  override fun toString(): String =
      "GeneratedJsonAdapter(PackClientGetInfoResponse)"
}
