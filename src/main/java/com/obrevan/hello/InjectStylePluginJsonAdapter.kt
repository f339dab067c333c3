/*
 * Reads and writes InjectStylePlugin as a JSON object with the keys styleCode and styleUrl,
 * through one shared nullable String adapter. A missing key or an explicit null leaves that field
 * null, and no key is required. Keys not in options are skipped together with their values.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InjectStylePluginJsonAdapter(moshi: Moshi) : JsonAdapter<InjectStylePlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("styleCode", "styleUrl")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "styleCode")
    override fun fromJson(reader: JsonReader): InjectStylePlugin {
        var styleCode: String? = null
        var styleUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The branch index follows the option order, and a repeated key keeps its last
                // value.
                0 -> styleCode = nullableStringAdapter.fromJson(reader)
                1 -> styleUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With no required-field check, {} gives an InjectStylePlugin with both fields null.
        return InjectStylePlugin(styleCode = styleCode, styleUrl = styleUrl)
    }

    override fun toJson(writer: JsonWriter, value: InjectStylePlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both names are written every time, whatever the fields hold.
        writer.name("styleCode")
        nullableStringAdapter.toJson(writer, value.styleCode)
        writer.name("styleUrl")
        nullableStringAdapter.toJson(writer, value.styleUrl)
        writer.endObject()
    }

    /**
     * 39 is the label's exact length: 21 prefix characters, 17 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("InjectStylePlugin").append(')')
    }
}
