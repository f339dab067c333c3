/*
 * Converts LaunchMiniProgramPlugin to and from a JSON object with one key, stub. Incoming keys are
 * matched against an options table, and the value is decoded by Moshi's String adapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LaunchMiniProgramPluginJsonAdapter(moshi: Moshi) : JsonAdapter<LaunchMiniProgramPlugin>() {
    /**
     * Index 0 here is the stub branch in fromJson's when, so the table and the branches must
     * change together.
     */
    val options: JsonReader.Options = JsonReader.Options.of("stub")
    val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "stub")

    override fun fromJson(reader: JsonReader): LaunchMiniProgramPlugin {
        reader.beginObject()
        var stub: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null stub throws instead of taking the default. If stub is
                // repeated, the last value wins.
                0 -> stub = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'stub' was null at ${reader.path}")
                -1 -> run {
                    // selectName gives -1 for names outside options. Skipping both the name and
                    // its value keeps the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "stub" falls back to the default value
        return LaunchMiniProgramPlugin(stub = stub ?: "")
    }

    override fun toJson(writer: JsonWriter, value: LaunchMiniProgramPlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stub")
        stringAdapter.toJson(writer, value.stub)
        writer.endObject()
    }

    /**
     * Capacity 50 covers the 45-character result GeneratedJsonAdapter(LaunchMiniProgramPlugin).
     */
    override fun toString(): String = buildString(50) {
            append("GeneratedJsonAdapter(").append("LaunchMiniProgramPlugin").append(')') }
}
