/*
 * Reads and writes AppBarPlugin with Moshi's streaming reader and writer. fromJson records each
 * known key, throwing on null for the four required fields and on any of them missing once the
 * object ends; the two action lists carry presence flags and are copied in only when their keys
 * appeared. toJson writes all six keys in declaration order, delegating each list to a
 * List<ActionItem> adapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AppBarPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppBarPlugin>() {
    /**
     * Positions here are the indexes matched by the when in fromJson, 0 enable through 5
     * rightActions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enable", "title",
            "foregroundColor", "backgroundColor", "leftActions", "rightActions")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "enable")

    /**
     * One String adapter serves title and both color fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "title")

    /**
     * Built from a parameterized List<ActionItem> type, so each element goes through Moshi's
     * adapter for ActionItem; both action lists share it.
     */
    private val nullableListOfActionItemAdapter: JsonAdapter<List<ActionItem>?> =
            moshi.adapter<List<ActionItem>?>(Types.newParameterizedType(List::class.java,
            ActionItem::class.java), emptySet(), "leftActions")

    override fun fromJson(reader: JsonReader): AppBarPlugin {
        var enable: Boolean? = null
        var title: String? = null
        var foregroundColor: String? = null
        var backgroundColor: String? = null
        var leftActions: List<ActionItem>? = null
        // Presence flags separate a missing list from one given as JSON null, since both leave the
        // variable null.
        var leftActionsIsSet = false
        var rightActions: List<ActionItem>? = null
        var rightActionsIsSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required field fails at once with its path, before the object
                // is fully read.
                0 -> enable = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'enable' was null at ${reader.path}")
                1 -> title = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'title' was null at ${reader.path}")
                2 -> foregroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'foregroundColor' was null at ${reader.path}")
                3 -> backgroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'backgroundColor' was null at ${reader.path}")
                4 -> {
                    leftActions = nullableListOfActionItemAdapter.fromJson(reader)
                    leftActionsIsSet = true
                }
                5 -> {
                    rightActions = nullableListOfActionItemAdapter.fromJson(reader)
                    rightActionsIsSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked only after endObject, in constructor order, so
        // {"enable":true,"title":"T"} fails here on foregroundColor.
        val result = AppBarPlugin(
            enable = enable ?: throw
                    JsonDataException("Required property 'enable' missing at ${reader.path}"),
            title = title ?: throw
                    JsonDataException("Required property 'title' missing at ${reader.path}"),
            foregroundColor = foregroundColor ?: throw
                    JsonDataException("Required property 'foregroundColor' missing at ${reader.path}"),
            backgroundColor = backgroundColor ?: throw
                    JsonDataException("Required property 'backgroundColor' missing at ${reader.path}")
        )
        // With leftActions given as null and rightActions absent, both end up null: the first from
        // the JSON, the second from the constructor default.
        return result.copy(
            leftActions = if (leftActionsIsSet) leftActions else result.leftActions,
            rightActions = if (rightActionsIsSet) rightActions else result.rightActions
        )
    }

    override fun toJson(writer: JsonWriter, value: AppBarPlugin?) {
        // Null values are refused; use nullSafe for nullable output.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("foregroundColor")
        stringAdapter.toJson(writer, value.foregroundColor)
        writer.name("backgroundColor")
        stringAdapter.toJson(writer, value.backgroundColor)
        writer.name("leftActions")
        nullableListOfActionItemAdapter.toJson(writer, value.leftActions)
        writer.name("rightActions")
        nullableListOfActionItemAdapter.toJson(writer, value.rightActions)
        writer.endObject()
    }

    /**
     * Capacity 34 equals the length of "GeneratedJsonAdapter(AppBarPlugin)".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("AppBarPlugin").append(')')
    }
}
