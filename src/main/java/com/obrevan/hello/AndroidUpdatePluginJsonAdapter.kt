/*
 * Reads and writes AndroidUpdatePlugin as an object with a single force boolean; unknown keys are
 * skipped and a missing force ends up false.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AndroidUpdatePluginJsonAdapter(moshi: Moshi) : JsonAdapter<AndroidUpdatePlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("force")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "force")
    override fun fromJson(reader: JsonReader): AndroidUpdatePlugin {
        var _force: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws; only an absent key falls back.
                    _force = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'force' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The false literal repeats the constructor default, so changing one without the other
        // makes parsed and directly built defaults disagree.
        return AndroidUpdatePlugin().copy(force = _force ?: false)
    }

    override fun toJson(writer: JsonWriter, value: AndroidUpdatePlugin?) {
        // Writing null is refused; a nullSafe wrapper is needed for nullable output.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("force")
        booleanAdapter.toJson(writer, value.force)
        writer.endObject()
    }

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("AndroidUpdatePlugin").append(')')
    }
}
