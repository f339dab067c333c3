/*
 * Converts JpushPlugin to and from a JSON object with one key, stub, reading the value through
 * Moshi's String adapter. Reading matches each name against a prebuilt options table, skips
 * unknown keys, and requires stub to be present and non-null. Writing emits exactly that one key.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class JpushPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<JpushPlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("stub")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "stub")

    override fun fromJson(reader: JsonReader): JpushPlugin {
        var stub: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for stub and -1 for any other name; e.g. {"stub":"a","x":1}
            // sets stub to "a" and skips x entirely.
            when (reader.selectName(options)) {
                0 -> {
                    val stub0 = stringAdapter.fromJson(reader)
                    if (stub0 == null) {
                        throw JsonDataException("Non-null value 'stub' was null at ${reader.path}")
                    } else {
                        stub = stub0
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing stub key throws rather than falling back to a default.
        return JpushPlugin(
                stub = stub ?: throw JsonDataException("Required property 'stub' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: JpushPlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in " +
                    ".nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stub")
        stringAdapter.toJson(writer, value.stub)
        writer.endObject()
    }

    /**
     * The 40 passed to buildString is only the builder's initial capacity.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("JpushPlugin").append(')')
    }
}
