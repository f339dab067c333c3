/*
 * Converts BottomTabBarPlugin to and from a JSON object with three keys. The String and
 * ActionItem-list adapters are taken from Moshi once, at construction, and reused on every call.
 * fromJson reads the keys in any order and keeps each value in a local. It builds the object only
 * after the closing brace, so every key must be present and non-null. toJson always writes the
 * same three keys in a fixed order.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BottomTabBarPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BottomTabBarPlugin>() {
    /**
     * This order sets the indices 0, 1 and 2 that fromJson switches on, so changing one without
     * the other stores values in the wrong field.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("foregroundColor", "backgroundColor", "items")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "foregroundColor")

    private val listOfActionItemAdapter: JsonAdapter<List<ActionItem>> =
            moshi.adapter<List<ActionItem>>(Types.newParameterizedType(List::class.java,
            ActionItem::class.java), emptySet(), "items")

    override fun fromJson(reader: JsonReader): BottomTabBarPlugin {
        // Each local stays null until its key appears, and a repeated key overwrites the earlier
        // value.
        var foregroundColor: String? = null
        var backgroundColor: String? = null
        var items: List<ActionItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here, with its path, so it is never mistaken
                // for a missing key.
                0 -> foregroundColor = stringAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'foregroundColor' was null at ${reader.path}")
                    }
                }
                1 -> backgroundColor = stringAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'backgroundColor' was null at ${reader.path}")
                    }
                }
                2 -> items = listOfActionItemAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'items' was null at ${reader.path}")
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping only the name would leave its value, possibly a nested object or
                    // array, as the next token.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any absent key throws; for example, an object with only foregroundColor and items fails
        // on backgroundColor.
        return BottomTabBarPlugin(
            foregroundColor = foregroundColor ?: throw
                    JsonDataException("Required property 'foregroundColor' missing at ${reader.path}"),
            backgroundColor = backgroundColor ?: throw
                    JsonDataException("Required property 'backgroundColor' missing at ${reader.path}"),
            items = items ?: throw
                    JsonDataException("Required property 'items' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: BottomTabBarPlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("foregroundColor")
        stringAdapter.toJson(writer, value.foregroundColor)
        writer.name("backgroundColor")
        stringAdapter.toJson(writer, value.backgroundColor)
        writer.name("items")
        listOfActionItemAdapter.toJson(writer, value.items)
        writer.endObject()
    }

    /**
     * The buffer size is the label's exact length: 21 prefix characters, 18 for the class name and
     * 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("BottomTabBarPlugin").append(')')
    }
}
