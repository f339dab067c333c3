/*
 * Reads and writes LoadingAnimationPlugin as a JSON object keyed enable, style and
 * foregroundColor. Each key is matched by its position in an options table and decoded with the
 * adapter Moshi supplies for its type. Unknown keys are skipped. enable and style fall back to
 * defaults when absent, but foregroundColor must appear.
 */
package com.obrevan.hello

import app.ui.LayoutMode
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LoadingAnimationPluginJsonAdapter(moshi: Moshi) :
    JsonAdapter<LoadingAnimationPlugin>() {
    /**
     * Positions 0, 1 and 2 here select the branches in fromJson's when. Reordering the names
     * without moving the branches would mix up properties.
     */
    val options: JsonReader.Options = JsonReader.Options.of("enable", "style",
        "foregroundColor")

    val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "enable")

    /**
     * Moshi resolves whatever adapter is registered for LayoutMode, so the JSON form of style
     * follows that type.
     */
    val loadingAnimationStyleAdapter: JsonAdapter<LayoutMode> =
        moshi.adapter(LayoutMode::class.java, emptySet(), "style")

    val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "foregroundColor")

    override fun fromJson(reader: JsonReader): LoadingAnimationPlugin {
        reader.beginObject()
        var enable: Boolean? = null
        var style: LayoutMode? = null
        var foregroundColor: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any of these keys throws, even for enable and style,
                // which do have defaults when the key is missing.
                0 -> enable = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'enable' was null at ${reader.path}")
                1 -> style = loadingAnimationStyleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'style' was null at ${reader.path}")
                2 -> foregroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'foregroundColor' was null at ${reader.path}")
                -1 -> run {

                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"foregroundColor":"a"} this yields enable=false and style=horizontal. For {} it
        // throws, because foregroundColor has no fallback.
        return LoadingAnimationPlugin(
            enable = enable ?: false,
            style = style ?: LayoutMode.horizontal,
            foregroundColor = foregroundColor ?: throw JsonDataException("Required property 'foregroundColor' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: LoadingAnimationPlugin?) {
        // A null value throws, so callers that may pass null must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, defaults included, so the output always carries all three
        // keys.
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.name("style")
        loadingAnimationStyleAdapter.toJson(writer, value.style)
        writer.name("foregroundColor")
        stringAdapter.toJson(writer, value.foregroundColor)
        writer.endObject()
    }

    /**
     * Capacity 52 covers the 44-character result GeneratedJsonAdapter(LoadingAnimationPlugin).
     */
    override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("LoadingAnimationPlugin").append(')') }
}
