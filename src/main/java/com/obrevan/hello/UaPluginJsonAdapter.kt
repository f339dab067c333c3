/*
 * Reads and writes a UaPlugin as a JSON object whose only known key is addUaInfo, using a String
 * adapter from Moshi. When reading, a missing key leaves the empty default and any other key is
 * skipped along with its value.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UaPluginJsonAdapter(moshi: Moshi) : JsonAdapter<UaPlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("addUaInfo")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "addUaInfo")
    override fun fromJson(reader: JsonReader): UaPlugin {
        var _addUaInfo: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null, as in {"addUaInfo":null}, throws a JsonDataException
                    // instead of falling back to the default.
                    _addUaInfo = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'addUaInfo' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // {} yields addUaInfo "", and {"x":1,"addUaInfo":"a"} yields "a".
        return UaPlugin().copy(addUaInfo = _addUaInfo ?: "")
    }

    override fun toJson(writer: JsonWriter, value: UaPlugin?) {
        if (value == null) {
            // A null value is refused here, so callers must use nullSafe() to write it.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("addUaInfo")
        stringAdapter.toJson(writer, value.addUaInfo)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("UaPlugin").append(')')
    }
}
