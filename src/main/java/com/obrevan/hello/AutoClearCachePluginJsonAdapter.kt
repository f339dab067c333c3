/*
 * Reads and writes AutoClearCachePlugin as an object with one enable boolean; other keys are
 * skipped and a missing enable yields false.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AutoClearCachePluginJsonAdapter(moshi: Moshi) : JsonAdapter<AutoClearCachePlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enable")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "enable")
    override fun fromJson(reader: JsonReader): AutoClearCachePlugin {
        var _enable: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null enable throws; only an absent key falls back.
                    _enable = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'enable' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The false literal duplicates the constructor default; both must change together for
        // parsed and constructed objects to match.
        return AutoClearCachePlugin().copy(enable = _enable ?: false)
    }

    override fun toJson(writer: JsonWriter, value: AutoClearCachePlugin?) {
        // Null cannot be written directly; wrap in nullSafe for that.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.endObject()
    }

    /**
     * Initial capacity only; the builder grows as needed.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("AutoClearCachePlugin").append(')')
    }
}
