/*
 * Reads and writes DrawerPlugin as a JSON object with five keys. Moshi supplies the delegate
 * adapters once, at construction; the two Boolean fields share booleanAdapter and the two colour
 * strings share stringAdapter. fromJson accepts keys in any order and collects them into nullable
 * locals. It builds DrawerPlugin only after endObject, and throws JsonDataException if any key was
 * absent. toJson writes the keys in a fixed order.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DrawerPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DrawerPlugin>() {
    /**
     * fromJson's when branches depend on this order: showAppIcon is 0 and actions is 4, so
     * inserting a name shifts every later index.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("showAppIcon", "useDefaultColor", "foregroundColor",
            "backgroundColor", "actions")

    /**
     * The last argument names the property for Moshi's error messages; useDefaultColor also uses
     * this adapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "showAppIcon")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "foregroundColor")

    /**
     * newParameterizedType keeps the element type, so Moshi decodes each array entry with an
     * ActionItem adapter rather than producing a raw list.
     */
    private val listOfActionItemAdapter: JsonAdapter<List<ActionItem>> =
            moshi.adapter<List<ActionItem>>(Types.newParameterizedType(List::class.java,
            ActionItem::class.java), emptySet(), "actions")

    override fun fromJson(reader: JsonReader): DrawerPlugin {
        // Null here means the key has not been seen yet; if a key appears twice, the later value
        // overwrites the earlier one.
        var showAppIcon: Boolean? = null
        var useDefaultColor: Boolean? = null
        var foregroundColor: String? = null
        var backgroundColor: String? = null
        var actions: List<ActionItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected at once, before the rest of the object is
                // read.
                0 -> showAppIcon = booleanAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'showAppIcon' was null at ${reader.path}")
                    }
                }
                1 -> useDefaultColor = booleanAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'useDefaultColor' was null at ${reader.path}")
                    }
                }
                2 -> foregroundColor = stringAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'foregroundColor' was null at ${reader.path}")
                    }
                }
                3 -> backgroundColor = stringAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'backgroundColor' was null at ${reader.path}")
                    }
                }
                4 -> {
                    actions = listOfActionItemAdapter.fromJson(reader).also {
                        if (it == null) {
                            throw JsonDataException("Non-null value 'actions' was null at ${reader.path}")
                        }
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // unexpected keys never break parsing.
                    reader.skipValue()
                }
            }
        }
        // Missing keys are only detected once the whole object is consumed; an object without
        // "actions" fails with "Required property 'actions' missing".
        reader.endObject()
        return DrawerPlugin(
            showAppIcon = showAppIcon ?: throw
                    JsonDataException("Required property 'showAppIcon' missing at ${reader.path}"),
            useDefaultColor = useDefaultColor ?: throw
                    JsonDataException("Required property 'useDefaultColor' missing at ${reader.path}"),
            foregroundColor = foregroundColor ?: throw
                    JsonDataException("Required property 'foregroundColor' missing at ${reader.path}"),
            backgroundColor = backgroundColor ?: throw
                    JsonDataException("Required property 'backgroundColor' missing at ${reader.path}"),
            actions = actions ?: throw
                    JsonDataException("Required property 'actions' missing at ${reader.path}")
        )
    }

    /**
     * Passing null throws instead of writing JSON null; callers that need null wrap the adapter
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: DrawerPlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are written in the same fixed order on every call, whatever order the input
        // had.
        writer.beginObject()
        writer.name("showAppIcon")
        booleanAdapter.toJson(writer, value.showAppIcon)
        writer.name("useDefaultColor")
        booleanAdapter.toJson(writer, value.useDefaultColor)
        writer.name("foregroundColor")
        stringAdapter.toJson(writer, value.foregroundColor)
        writer.name("backgroundColor")
        stringAdapter.toJson(writer, value.backgroundColor)
        writer.name("actions")
        listOfActionItemAdapter.toJson(writer, value.actions)
        writer.endObject()
    }

    /**
     * Capacity 34 fits the 21 + 12 + 1 characters of the returned text exactly.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("DrawerPlugin").append(')')
    }
}
