/*
 * Converts a StatusBarPlugin to and from a JSON object with four keys, using Moshi. Reading
 * matches each key against a fixed option list and hands its value to a sub-adapter that Moshi
 * supplies at construction. An explicit JSON null throws, an unknown key is skipped, and a missing
 * key keeps the value from a freshly built StatusBarPlugin. Writing emits all four keys in the
 * same fixed order.
 */
package com.obrevan.hello

import app.ui.StatusBarStyle
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StatusBarPluginJsonAdapter(moshi: Moshi) : JsonAdapter<StatusBarPlugin>() {
    /**
     * selectName returns a key's position in this list, so the when branches 0 to 3 rely on this
     * order and must be renumbered if it changes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("show", "useDefaultColor",
            "backgroundColor", "foregroundColor")
    /**
     * One Boolean adapter serves both show and useDefaultColor.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "show")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "backgroundColor")
    private val statusBarForegroundColorAdapter: JsonAdapter<StatusBarStyle> =
            moshi.adapter(StatusBarStyle::class.java, emptySet(), "foregroundColor")
    override fun fromJson(reader: JsonReader): StatusBarPlugin {
        // Because an explicit null throws below, null in these locals only means the key never
        // appeared.
        var show: Boolean? = null
        var useDefaultColor: Boolean? = null
        var backgroundColor: String? = null
        var foregroundColor: StatusBarStyle? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unmatched name gives -1; a repeated key simply overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    // For example, {"show":null} fails here with a JsonDataException naming the
                    // path $.show.
                    show = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'show' was null at ${reader.path}")
                }
                1 -> {
                    useDefaultColor = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'useDefaultColor' was null at ${reader.path}")
                }
                2 -> {
                    backgroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'backgroundColor' was null at ${reader.path}")
                }
                3 -> {
                    foregroundColor = statusBarForegroundColorAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'foregroundColor' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including any nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The default instance fills every missing key, so {"show":true} gives the defaults with
        // only show replaced.
        val plugin = StatusBarPlugin()
        return plugin.copy(show = show ?: plugin.show, useDefaultColor = useDefaultColor ?: plugin.useDefaultColor, backgroundColor = backgroundColor ?: plugin.backgroundColor, foregroundColor = foregroundColor ?: plugin.foregroundColor)
    }

    override fun toJson(writer: JsonWriter, value: StatusBarPlugin?) {
        if (value == null) {
            // Null is refused here, so callers must use nullSafe() to write nullable values.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("show")
        booleanAdapter.toJson(writer, value.show)
        writer.name("useDefaultColor")
        booleanAdapter.toJson(writer, value.useDefaultColor)
        writer.name("backgroundColor")
        stringAdapter.toJson(writer, value.backgroundColor)
        writer.name("foregroundColor")
        statusBarForegroundColorAdapter.toJson(writer, value.foregroundColor)
        writer.endObject()
    }

    /**
     * Produces "GeneratedJsonAdapter(StatusBarPlugin)"; 38 is only the builder's initial capacity.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("StatusBarPlugin").append(')')
    }
}
