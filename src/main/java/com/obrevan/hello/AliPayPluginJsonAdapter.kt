/*
 * Maps AliPayPlugin to and from a JSON object with one stub key: fromJson reads stub when present,
 * skips every other key and otherwise keeps the constructor default; toJson writes stub on every
 * non-null call.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AliPayPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AliPayPlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("stub")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "stub")

    override fun fromJson(reader: JsonReader): AliPayPlugin {
        var stub: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for stub throws, while a missing stub is allowed.
                0 -> stub = stringAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'stub' was null at ${reader.path}")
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
        // Built with defaults first so a missing stub takes the constructor's value.
        val result = AliPayPlugin()
        return result.copy(
            stub = stub ?: result.stub
        )
    }

    override fun toJson(writer: JsonWriter, value: AliPayPlugin?) {
        // Refuses a null value; wrap the adapter with nullSafe to write nulls.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stub")
        stringAdapter.toJson(writer, value.stub)
        writer.endObject()
    }

    /**
     * Initial capacity matches the 34-character result.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("AliPayPlugin").append(')')
    }
}
