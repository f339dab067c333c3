/*
 * Reads and writes WechatPayPlugin as a JSON object with one stub key. Unlike the login and share
 * adapters, this adapter does not treat an absent stub as an error: fromJson falls back to the
 * constructor default. An explicit null still fails with JsonDataException.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WechatPayPluginJsonAdapter(moshi: Moshi) : JsonAdapter<WechatPayPlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("stub")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "stub"
    )

    /**
     * Builds a default instance first only to read its stub default, then copies the decoded value
     * in through withStub. {} yields the default, and {"stub":"p"} yields "p".
     */
    override fun fromJson(reader: JsonReader): WechatPayPlugin? {
        reader.beginObject()
        var stub: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {

                    // stub
                    stub = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'stub' was null at ${reader.path}")
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = WechatPayPlugin()
        return result.withStub(stub ?: result.stub)
    }

    /**
     * Always writes stub, so a round trip turns an omitted key into an explicit one.
     */
    override fun toJson(writer: JsonWriter, value: WechatPayPlugin?): Unit {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("stub")
        stringAdapter.toJson(writer, value.stub)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WechatPayPlugin)"
}
