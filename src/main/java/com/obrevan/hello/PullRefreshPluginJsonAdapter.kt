/*
 * Converts PullRefreshPlugin to and from JSON with Moshi, reading an optional enable flag and
 * writing it back out. When the key is absent, fromJson leaves enable at its data class default,
 * while an explicit JSON null is rejected.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PullRefreshPluginJsonAdapter(moshi: Moshi) : JsonAdapter<PullRefreshPlugin>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "enable"
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.java, emptySet(), "enable"
        )

    override fun fromJson(reader: JsonReader): PullRefreshPlugin {
        // Null means enable was not in the input.
        var _enable: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()

                    reader.skipValue()
                }
                0 -> {
                    // A repeated key keeps its last value.
                    _enable =
                        booleanAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'enable' was null at ${reader.path}")

                }
            }
        }
        reader.endObject()

        // absent fields keep the data class defaults
        val pullRefreshPlugin = PullRefreshPlugin()
        // Worked cases: {} yields enable true from the default, and {"enable": false} yields
        // false.
        return pullRefreshPlugin.copy(enable = _enable ?: pullRefreshPlugin.enable)
    }

    override fun toJson(writer: JsonWriter, value_: PullRefreshPlugin?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("enable")

        // The flag is always written, even when it equals the default.
        booleanAdapter.toJson(writer, value_.enable)

        writer.endObject()
    }

    /**
     * The built text is 39 chars, inside the 49-char capacity.
     */
    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(").append("PullRefreshPlugin").append(')')
        }
}
