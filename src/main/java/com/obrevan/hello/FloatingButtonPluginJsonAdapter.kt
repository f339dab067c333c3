/*
 * Reads and writes FloatingButtonPlugin as a JSON object with five keys. Moshi supplies a delegate
 * adapter per value type once, at construction, and both colour strings share stringAdapter.
 * fromJson walks the object in any key order and gathers values in nullable locals. It constructs
 * the plugin only after endObject, raising JsonDataException for a null or absent key. toJson
 * writes all five keys in a fixed order, delegating the nested action to actionItemAdapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FloatingButtonPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FloatingButtonPlugin>() {
    /**
     * The when branches in fromJson rely on these indices: useDefaultColor is 0, icon is 3 and
     * action is 4; reordering here requires renumbering there.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("useDefaultColor", "foregroundColor", "backgroundColor",
            "icon", "action")

    /**
     * The trailing string is only the property name Moshi uses in its error messages;
     * foregroundColor and backgroundColor share the next adapter in the same way.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "useDefaultColor")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "foregroundColor")

    /**
     * Int::class.java is the primitive int type, so Moshi supplies its integer adapter for icon.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "icon")

    /**
     * The action value is a whole nested object, handed to ActionItem's adapter in both
     * directions.
     */
    private val actionItemAdapter: JsonAdapter<ActionItem> =
            moshi.adapter<ActionItem>(ActionItem::class.java, emptySet(), "action")

    override fun fromJson(reader: JsonReader): FloatingButtonPlugin {
        // Null marks a key not yet read; a duplicated key simply overwrites the earlier value.
        var useDefaultColor: Boolean? = null
        var foregroundColor: String? = null
        var backgroundColor: String? = null
        var icon: Int? = null
        var action: ActionItem? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> useDefaultColor = booleanAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'useDefaultColor' was null at ${reader.path}")
                    }
                }
                1 -> foregroundColor = stringAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'foregroundColor' was null at ${reader.path}")
                    }
                }
                2 -> backgroundColor = stringAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'backgroundColor' was null at ${reader.path}")
                    }
                }
                // An explicit null for icon fails immediately, before the remaining keys are read.
                3 -> icon = intAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'icon' was null at ${reader.path}")
                    }
                }
                4 -> action = actionItemAdapter.fromJson(reader).also {
                    if (it == null) {
                        throw JsonDataException("Non-null value 'action' was null at ${reader.path}")
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards nested objects or arrays too, so extra keys are
                    // tolerated.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every key is required: for example, an object lacking "icon" reaches this point and
        // throws "Required property 'icon' missing".
        return FloatingButtonPlugin(
            useDefaultColor = useDefaultColor ?: throw
                    JsonDataException("Required property 'useDefaultColor' missing at ${reader.path}"),
            foregroundColor = foregroundColor ?: throw
                    JsonDataException("Required property 'foregroundColor' missing at ${reader.path}"),
            backgroundColor = backgroundColor ?: throw
                    JsonDataException("Required property 'backgroundColor' missing at ${reader.path}"),
            icon = icon ?: throw
                    JsonDataException("Required property 'icon' missing at ${reader.path}"),
            action = action ?: throw
                    JsonDataException("Required property 'action' missing at ${reader.path}")
        )
    }

    /**
     * Null input throws rather than writing JSON null; a nullSafe() wrapper handles nullable
     * values.
     */
    override fun toJson(writer: JsonWriter, value: FloatingButtonPlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("useDefaultColor")
        booleanAdapter.toJson(writer, value.useDefaultColor)
        writer.name("foregroundColor")
        stringAdapter.toJson(writer, value.foregroundColor)
        writer.name("backgroundColor")
        stringAdapter.toJson(writer, value.backgroundColor)
        writer.name("icon")
        intAdapter.toJson(writer, value.icon)
        writer.name("action")
        actionItemAdapter.toJson(writer, value.action)
        writer.endObject()
    }

    /**
     * Capacity 42 equals the 21 + 20 + 1 characters produced.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("FloatingButtonPlugin").append(')')
    }
}
