/*
 * Reads and writes IntroductionScreenPlugin as a JSON object with one required key, images. Its
 * value goes through a Moshi list-of-String adapter built once in the constructor. Unknown keys
 * are skipped. A missing or null images value throws JsonDataException naming the reader path,
 * while an empty array is accepted.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class IntroductionScreenPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IntroductionScreenPlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("images")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "images")

    override fun fromJson(reader: JsonReader): IntroductionScreenPlugin {
        var images: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value is rejected as soon as it is read; a missing key is caught after
                // the loop.
                0 -> images = listOfStringAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'images' was null at ${reader.path}")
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
        // For example, {} and {"other":1} both reach this point with images still null, so both
        // throw.
        return IntroductionScreenPlugin(
            images = images ?: throw
                    JsonDataException("Required property 'images' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: IntroductionScreenPlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("images")
        listOfStringAdapter.toJson(writer, value.images)
        writer.endObject()
    }

    /**
     * 46 is the exact label length: 21 prefix characters, 24 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("IntroductionScreenPlugin").append(')')
    }
}
