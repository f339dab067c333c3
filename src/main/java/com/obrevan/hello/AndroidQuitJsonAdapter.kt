/*
 * Reads and writes AndroidQuit as an object with one type key holding a ClickType; the enum text
 * goes through whatever adapter the Moshi instance supplies for ClickType, unknown keys are
 * skipped, and a missing type leaves the single_confirm default.
 */
package com.obrevan.hello

import app.ui.ClickType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AndroidQuitJsonAdapter(moshi: Moshi) : JsonAdapter<AndroidQuit>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type")
    private val clickTypeAdapter: JsonAdapter<ClickType> = moshi.adapter(ClickType::class.java,
            emptySet(), "type")
    override fun fromJson(reader: JsonReader): AndroidQuit {
        var type: ClickType? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null type throws instead of using the default.
                    type = clickTypeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the unknown name together with its value so the loop resumes at the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = AndroidQuit()
        return result.copy(type = type ?: result.type)
    }

    override fun toJson(writer: JsonWriter, value: AndroidQuit?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        clickTypeAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * Capacity 33 is the exact length of "GeneratedJsonAdapter(AndroidQuit)".
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("AndroidQuit").append(')')
    }
}
