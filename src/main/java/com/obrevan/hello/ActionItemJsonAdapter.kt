/*
 * Converts ActionItem to and from JSON through Moshi. fromJson stores each known property together
 * with a flag that records whether its name appeared, and it requires type. It then builds the
 * item with the constructor defaults and copies in only the flagged values. Nested actions are
 * read through a list adapter from Moshi, so each child is parsed as a full ActionItem. toJson
 * writes every property name in a fixed order.
 */
package com.obrevan.hello

import app.ui.ActionType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class ActionItemJsonAdapter(moshi: Moshi) : JsonAdapter<ActionItem>() {
  /**
   * Indices 0 to 7 pick the branches in fromJson, and any other name gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "url", "text", "actions",
      "icon", "title", "desc", "imgUrl")

  private val actionTypeAdapter: JsonAdapter<ActionType> = moshi.adapter(ActionType::class.java,
      emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "url")

  /**
   * Uses a List<ActionItem> type, so each element of the actions array goes through an ActionItem
   * adapter again, as deep as the input nests.
   */
  private val nullableListOfActionItemAdapter: JsonAdapter<List<ActionItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ActionItem::class.java), emptySet(),
      "actions")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "icon")

  override fun fromJson(reader: JsonReader): ActionItem {
    var type: ActionType? = null
    var url: String? = null
    // Each Set flag tells a JSON null apart from a missing name: an explicit null replaces the
    // default, while a missing name keeps it.
    var urlSet = false
    var text: String? = null
    var textSet = false
    var actions: List<ActionItem>? = null
    var actionsSet = false
    var icon: Int? = null
    var iconSet = false
    var title: String? = null
    var titleSet = false
    var desc: String? = null
    var descSet = false
    var imgUrl: String? = null
    var imgUrlSet = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // type is the only required property: a JSON null fails here, and a missing type fails
        // after the loop.
        0 -> type = actionTypeAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'type' was null at ${reader.path}")
        1 -> {
          url = nullableStringAdapter.fromJson(reader)
          urlSet = true
        }
        2 -> {
          text = nullableStringAdapter.fromJson(reader)
          textSet = true
        }
        3 -> {
          actions = nullableListOfActionItemAdapter.fromJson(reader)
          actionsSet = true
        }
        4 -> {
          icon = nullableIntAdapter.fromJson(reader)
          iconSet = true
        }
        5 -> {
          title = nullableStringAdapter.fromJson(reader)
          titleSet = true
        }
        6 -> {
          desc = nullableStringAdapter.fromJson(reader)
          descSet = true
        }
        7 -> {
          imgUrl = nullableStringAdapter.fromJson(reader)
          imgUrlSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Build with defaults first, then overwrite only the properties present in the JSON.
    val result = ActionItem(
        type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"))
    // For {"type":…,"url":"a"}, only urlSet is true, so url becomes "a", while text, actions and
    // the other fields keep the defaults from result.
    return result.copy(
        url = if (urlSet) url else result.url,
        text = if (textSet) text else result.text,
        actions = if (actionsSet) actions else result.actions,
        icon = if (iconSet) icon else result.icon,
        title = if (titleSet) title else result.title,
        desc = if (descSet) desc else result.desc,
        imgUrl = if (imgUrlSet) imgUrl else result.imgUrl
    )
  }

  /**
   * Nullable values are passed to their adapters unchanged, and whether a null is actually written
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: ActionItem?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    actionTypeAdapter.toJson(writer, value.type)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value.text)
    writer.name("actions")
    nullableListOfActionItemAdapter.toJson(writer, value.actions)
    writer.name("icon")
    nullableIntAdapter.toJson(writer, value.icon)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("desc")
    nullableStringAdapter.toJson(writer, value.desc)
    writer.name("imgUrl")
    nullableStringAdapter.toJson(writer, value.imgUrl)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ActionItem)"
}
