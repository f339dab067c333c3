/*
 * Moshi adapter that reads and writes NetworkAlertPlugin as a JSON object with three boolean keys.
 * fromJson walks the object once. Each key's index in options picks which nullable local it fills.
 * The result copies a default instance, so absent keys stay false. toJson always writes all three
 * keys in the same fixed order.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NetworkAlertPluginJsonAdapter(moshi: Moshi) : JsonAdapter<NetworkAlertPlugin>() {
    /**
     * selectName returns the position in this list, so branches 0–2 below must follow the same
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "enableNetworkErrorAlert",
        "enableNotFoundAlert",
        "enableServerErrorAlert")
    /**
     * One primitive boolean adapter is shared by all three fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(),
        "enableNetworkErrorAlert")

    override fun fromJson(reader: JsonReader): NetworkAlertPlugin {
        var enableNetworkErrorAlert: Boolean? = null
        var enableNotFoundAlert: Boolean? = null
        var enableServerErrorAlert: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Example: {"enableNotFoundAlert":true,"x":1} sets only the second local, and "x" hits
            // -1 and is skipped. The result is (false, true, false).
            when (reader.selectName(options)) {
                // A present key with a JSON null throws instead of falling back to false.
                0 -> enableNetworkErrorAlert =
                    booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'enableNetworkErrorAlert' was null at " + reader.path)
                1 -> enableNotFoundAlert =
                    booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'enableNotFoundAlert' was null at " + reader.path)
                2 -> enableServerErrorAlert =
                    booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'enableServerErrorAlert' was null at " + reader.path)
                -1 -> {
                    // Consuming both the name and its value keeps the loop aligned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Locals still null mark absent keys, and the default instance supplies false for each of
        // them.
        val default = NetworkAlertPlugin()
        return default.copy(
            enableNetworkErrorAlert = enableNetworkErrorAlert ?: default.enableNetworkErrorAlert,
            enableNotFoundAlert = enableNotFoundAlert ?: default.enableNotFoundAlert,
            enableServerErrorAlert = enableServerErrorAlert ?: default.enableServerErrorAlert
        )
    }

    override fun toJson(writer: JsonWriter, value: NetworkAlertPlugin?) {
        // A null top-level value throws; callers needing null must wrap with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enableNetworkErrorAlert")
        booleanAdapter.toJson(writer, value.enableNetworkErrorAlert)
        writer.name("enableNotFoundAlert")
        booleanAdapter.toJson(writer, value.enableNotFoundAlert)
        writer.name("enableServerErrorAlert")
        booleanAdapter.toJson(writer, value.enableServerErrorAlert)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NetworkAlertPlugin)"
}
