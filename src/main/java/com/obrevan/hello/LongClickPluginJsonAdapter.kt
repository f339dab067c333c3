/*
 * Converts LongClickPlugin to and from a JSON object of eleven boolean keys. fromJson collects
 * each recognised key into a nullable local and skips unknown keys. It then substitutes the data
 * class's defaults for keys that never appeared. toJson writes all eleven keys in a fixed order,
 * and one Boolean adapter from Moshi serves every property in both directions.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LongClickPluginJsonAdapter(moshi: Moshi) : JsonAdapter<LongClickPlugin>() {
    /**
     * Each name's position is the number matched in fromJson's when, from webPageCapture at 0 to
     * imageShare at 10. Inserting a name shifts every later index, so the branches must move with
     * it.
     */
    val options: JsonReader.Options = JsonReader.Options.of("webPageCapture",
        "webPageCaptureWholePage", "webPageCaptureShare", "linkOpenInBrowser", "linkCopyUrl",
            "linkShare", "imageCopyUrl", "imageViewBig", "imageStore", "imageRecognizeQrCode",
                "imageShare")

    /**
     * Fetched once and shared by all eleven properties, even though the lookup passes only
     * "webPageCapture" as its name.
     */
    val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "webPageCapture")

    override fun fromJson(reader: JsonReader): LongClickPlugin {
        reader.beginObject()
        // Null here means the key has not been seen yet, which is how a missing key is told apart
        // from a present one at the end.
        var webPageCapture: Boolean? = null
        var webPageCaptureWholePage: Boolean? = null
        var webPageCaptureShare: Boolean? = null
        var linkOpenInBrowser: Boolean? = null
        var linkCopyUrl: Boolean? = null
        var linkShare: Boolean? = null
        var imageCopyUrl: Boolean? = null
        var imageViewBig: Boolean? = null
        var imageStore: Boolean? = null
        var imageRecognizeQrCode: Boolean? = null
        var imageShare: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for any key throws JsonDataException with the reader's path. A
                // key repeated in the input keeps its last value.
                0 -> webPageCapture = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'webPageCapture' was null at ${reader.path}")
                1 -> webPageCaptureWholePage = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'webPageCaptureWholePage' was null at ${reader.path}")
                2 -> webPageCaptureShare = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'webPageCaptureShare' was null at ${reader.path}")
                3 -> linkOpenInBrowser = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'linkOpenInBrowser' was null at ${reader.path}")
                4 -> linkCopyUrl = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'linkCopyUrl' was null at ${reader.path}")
                5 -> linkShare = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'linkShare' was null at ${reader.path}")
                6 -> imageCopyUrl = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'imageCopyUrl' was null at ${reader.path}")
                7 -> imageViewBig = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'imageViewBig' was null at ${reader.path}")
                8 -> imageStore = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'imageStore' was null at ${reader.path}")
                9 -> imageRecognizeQrCode = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'imageRecognizeQrCode' was null at ${reader.path}")
                10 -> imageShare = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'imageShare' was null at ${reader.path}")
                -1 -> run {
                    // Reached for any name outside options. Skipping both the name and the value
                    // keeps the reader on the next key, even when the skipped value is a nested
                    // object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These fallbacks repeat the data class defaults and must be changed together. Example:
        // {"webPageCapture":true,"imageShare":false,"x":1} gives webPageCapture=true and
        // imageShare=false, skips x, and leaves webPageCaptureShare=false with the other eight
        // true.
        return LongClickPlugin(
            webPageCapture = webPageCapture ?: false,
            webPageCaptureWholePage = webPageCaptureWholePage ?: true,
            webPageCaptureShare = webPageCaptureShare ?: false,
            linkOpenInBrowser = linkOpenInBrowser ?: true,
            linkCopyUrl = linkCopyUrl ?: true,
            linkShare = linkShare ?: true,
            imageCopyUrl = imageCopyUrl ?: true,
            imageViewBig = imageViewBig ?: true,
            imageStore = imageStore ?: true,
            imageRecognizeQrCode = imageRecognizeQrCode ?: true,
            imageShare = imageShare ?: true
        )
    }

    override fun toJson(writer: JsonWriter, value: LongClickPlugin?) {
        // A null value throws NullPointerException, so nullable use requires the nullSafe()
        // wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the options table's order, defaults included, so reading the output
        // back with fromJson yields the same values.
        writer.beginObject()
        writer.name("webPageCapture")
        booleanAdapter.toJson(writer, value.webPageCapture)
        writer.name("webPageCaptureWholePage")
        booleanAdapter.toJson(writer, value.webPageCaptureWholePage)
        writer.name("webPageCaptureShare")
        booleanAdapter.toJson(writer, value.webPageCaptureShare)
        writer.name("linkOpenInBrowser")
        booleanAdapter.toJson(writer, value.linkOpenInBrowser)
        writer.name("linkCopyUrl")
        booleanAdapter.toJson(writer, value.linkCopyUrl)
        writer.name("linkShare")
        booleanAdapter.toJson(writer, value.linkShare)
        writer.name("imageCopyUrl")
        booleanAdapter.toJson(writer, value.imageCopyUrl)
        writer.name("imageViewBig")
        booleanAdapter.toJson(writer, value.imageViewBig)
        writer.name("imageStore")
        booleanAdapter.toJson(writer, value.imageStore)
        writer.name("imageRecognizeQrCode")
        booleanAdapter.toJson(writer, value.imageRecognizeQrCode)
        writer.name("imageShare")
        booleanAdapter.toJson(writer, value.imageShare)
        writer.endObject()
    }

    /**
     * Capacity 49 covers the 37-character result GeneratedJsonAdapter(LongClickPlugin).
     */
    override fun toString(): String = buildString(49) {
            append("GeneratedJsonAdapter(").append("LongClickPlugin").append(')') }
}
