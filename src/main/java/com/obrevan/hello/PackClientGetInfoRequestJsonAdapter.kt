/*
 * Moshi adapter for PackClientGetInfoRequest that requires both keys. There are no defaults:
 * fromJson collects app_key and app_type into nullable locals and skips unknown keys. It then
 * throws if either value never arrived. toJson writes both keys in fixed order.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PackClientGetInfoRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PackClientGetInfoRequest>() {
    /**
     * Index 0 is app_key and index 1 is app_type, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_key", "app_type")

    /**
     * The single string adapter serves both properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "app_key")

    override fun fromJson(reader: JsonReader): PackClientGetInfoRequest {
        var appKey: String? = null
        var appType: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            // A key present with a JSON null fails here, before the missing-key checks run.
            0 -> appKey = stringAdapter.fromJson(reader)
                ?: throw JsonDataException("Non-null value 'app_key' was null at " + reader.path)
            1 -> appType = stringAdapter.fromJson(reader)
                ?: throw JsonDataException("Non-null value 'app_type' was null at " + reader.path)
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                // skipValue consumes the value whole, including any nested object or array.
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        // Example: {"app_key":"k"} leaves appType null, so this throws "Required property
        // 'app_type' missing". {"app_key":"k","app_type":"t"} builds the request.
        return PackClientGetInfoRequest(
                app_key = appKey ?: throw JsonDataException("Required property 'app_key' missing at " + reader.path),
                app_type = appType ?: throw JsonDataException("Required property 'app_type' missing at " + reader.path)
            )
    }

    override fun toJson(writer: JsonWriter, value: PackClientGetInfoRequest?) {
        // Null top-level values are rejected; nullSafe() is needed to write them.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_key")
        stringAdapter.toJson(writer, value.app_key)
        writer.name("app_type")
        stringAdapter.toJson(writer, value.app_type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PackClientGetInfoRequest)"
}
