/*
 * Reads and writes InjectCodePlugin as a JSON object with the keys scriptCode and scriptUrl. One
 * nullable String adapter serves both fields, so explicit nulls are accepted. No key is required,
 * and an unknown key is skipped.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InjectCodePluginJsonAdapter(moshi: Moshi) : JsonAdapter<InjectCodePlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("scriptCode", "scriptUrl")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "scriptCode")
    override fun fromJson(reader: JsonReader): InjectCodePlugin {
        var scriptCode: String? = null
        var scriptUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Indices 0 and 1 follow the order in options, and a repeated key keeps its last
                // value.
                0 -> scriptCode = nullableStringAdapter.fromJson(reader)
                1 -> scriptUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No check runs after the loop, so an empty object yields both fields null.
        return InjectCodePlugin(scriptCode = scriptCode, scriptUrl = scriptUrl)
    }

    override fun toJson(writer: JsonWriter, value: InjectCodePlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both names are always written, whether or not the fields hold a value.
        writer.name("scriptCode")
        nullableStringAdapter.toJson(writer, value.scriptCode)
        writer.name("scriptUrl")
        nullableStringAdapter.toJson(writer, value.scriptUrl)
        writer.endObject()
    }

    /**
     * 38 is the label's exact length: 21 prefix characters, 16 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("InjectCodePlugin").append(')')
    }
}
