/*
 * Reads and writes KeepScreenOnPlugin as a JSON object with one boolean key, enable, using Moshi's
 * Boolean adapter. Unknown keys are skipped. An explicit null for enable throws, while a missing
 * key falls back to the data class default. Writing always emits the key.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class KeepScreenOnPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KeepScreenOnPlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enable")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "enable")

    override fun fromJson(reader: JsonReader): KeepScreenOnPlugin {
        // Stays null until an enable key is read, which is how a missing key is told apart from an
        // explicit false.
        var enable_: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    val enable_0 = booleanAdapter.fromJson(reader)
                    if (enable_0 == null) {
                        throw JsonDataException("Non-null value 'enable' was null at ${reader.path}")
                    } else {
                        enable_ = enable_0
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects included, so the loop
                    // resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return KeepScreenOnPlugin(
                enable = enable_ ?: KeepScreenOnPlugin().enable
        )
    }

    override fun toJson(writer: JsonWriter, value: KeepScreenOnPlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in " +
                    ".nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.endObject()
    }

    /**
     * 46 is only the StringBuilder's starting capacity.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("KeepScreenOnPlugin").append(')')
    }
}
