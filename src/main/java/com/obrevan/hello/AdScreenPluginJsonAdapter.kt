/*
 * Reads and writes AdScreenPlugin with Moshi's streaming API. fromJson matches each key against a
 * fixed option list, hands the value to a per-type adapter, skips unknown keys, then builds the
 * object from the required imageUrl and copies in linkUrl and duration only when they were
 * present. toJson writes all three keys in declaration order.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AdScreenPluginJsonAdapter(moshi: Moshi) : JsonAdapter<AdScreenPlugin>() {
    /**
     * selectName returns the index of a matched name in this list, which the when cases below rely
     * on, so reordering these names reroutes values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("imageUrl", "linkUrl",
            "duration")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "imageUrl")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "linkUrl")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "duration")
    override fun fromJson(reader: JsonReader): AdScreenPlugin {
        var imageUrl: String? = null
        var linkUrl: String? = null
        // Separate flag because null is a valid linkUrl, so null alone cannot tell an absent key
        // from an explicit null.
        var linkUrlIsSet = false
        var duration: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    imageUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'imageUrl' was null at ${reader.path}")
                }
                1 -> {
                    linkUrl = nullableStringAdapter.fromJson(reader)
                    linkUrlIsSet = true
                }
                2 -> {
                    // An explicit null duration throws rather than falling back to 3.
                    duration = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'duration' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the unknown name and its whole value keeps the reader
                    // positioned at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = AdScreenPlugin(
                imageUrl = imageUrl ?: throw JsonDataException("Required property 'imageUrl' missing at ${reader.path}")
        )
        // For {"imageUrl":"a"} the result keeps linkUrl null and duration 3; adding "duration":5
        // gives 5.
        return result.copy(
                linkUrl = if (linkUrlIsSet) linkUrl else result.linkUrl,
                duration = duration ?: result.duration
        )
    }

    override fun toJson(writer: JsonWriter, value: AdScreenPlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("linkUrl")
        nullableStringAdapter.toJson(writer, value.linkUrl)
        writer.name("duration")
        intAdapter.toJson(writer, value.duration)
        writer.endObject()
    }

    /**
     * Capacity 36 is the exact length of "GeneratedJsonAdapter(AdScreenPlugin)".
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("AdScreenPlugin").append(')')
    }
}
