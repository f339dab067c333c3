/*
 * Reads and writes X5Plugin as a JSON object with one boolean enable key. A missing enable falls
 * back to the constructor default, while an explicit null fails. toJson always writes the flag.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class X5PluginJsonAdapter(moshi: Moshi) : JsonAdapter<X5Plugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enable")

    /**
     * Primitive boolean type, so enable must be a JSON true or false; the elvis guard below still
     * catches any null result.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(), "enable"
    )

    override fun fromJson(reader: JsonReader): X5Plugin? {
        reader.beginObject()
        var enable: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {

                    // enable
                    enable = booleanAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'enable' was null at ${reader.path}")
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The default instance supplies the fallback: {} gives enable false, and {"enable":true}
        // gives true through withEnable.
        val result = X5Plugin()
        return result.withEnable(enable ?: result.enable)
    }

    /**
     * Always emits enable, including when it is false, so the output never relies on the reader's
     * default.
     */
    override fun toJson(writer: JsonWriter, value: X5Plugin?): Unit {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(X5Plugin)"
}
