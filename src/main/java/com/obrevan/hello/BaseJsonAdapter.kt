/*
 * Reads and writes Base with Moshi's streaming API. fromJson collects each of the eleven keys into
 * a nullable local, throwing as soon as any key holds JSON null; after the object closes it builds
 * Base from the five required values, throwing for the first one missing, then fills the six
 * optional ones from the JSON or the constructor defaults via copy. toJson writes every property
 * in declaration order.
 */
package com.obrevan.hello

import app.ui.ScreenOrientation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BaseJsonAdapter(moshi: Moshi) : JsonAdapter<Base>() {
    /**
     * The index of each name here is the case number used in fromJson, from 0 appKey to 10
     * orientation; the order must stay in step with those cases.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appKey", "name", "subtitle",
            "version", "build", "serverUrl", "homeUrl", "appIcon", "dialogTitle", "folderName",
            "orientation")
    /**
     * One String adapter serves all nine string properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "appKey")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "build")
    /**
     * Orientation text is decoded by whatever adapter the Moshi instance provides for
     * ScreenOrientation.
     */
    private val screenOrientationAdapter: JsonAdapter<ScreenOrientation> =
            moshi.adapter(ScreenOrientation::class.java, emptySet(), "orientation")
    override fun fromJson(reader: JsonReader): Base {
        // beginObject runs first, so input that is not a JSON object fails before any field is
        // read.
        reader.beginObject()
        var appKey: String? = null
        var name: String? = null
        var subtitle: String? = null
        var version: String? = null
        var build: Int? = null
        var serverUrl: String? = null
        var homeUrl: String? = null
        var appIcon: String? = null
        var dialogTitle: String? = null
        var folderName: String? = null
        var orientation: ScreenOrientation? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Any known key given as JSON null throws here with its path, even for optional
                // fields such as subtitle, which fall back only when the key is absent.
                0 -> appKey = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'appKey' was null at ${reader.path}")
                1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                2 -> subtitle = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'subtitle' was null at ${reader.path}")
                3 -> version = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'version' was null at ${reader.path}")
                // For an object holding only the five required keys, build stays null here and
                // later becomes 1, with subtitle empty and orientation auto.
                4 -> build = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'build' was null at ${reader.path}")
                5 -> serverUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'serverUrl' was null at ${reader.path}")
                6 -> homeUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'homeUrl' was null at ${reader.path}")
                7 -> appIcon = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'appIcon' was null at ${reader.path}")
                8 -> dialogTitle = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'dialogTitle' was null at ${reader.path}")
                9 -> folderName = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'folderName' was null at ${reader.path}")
                10 -> orientation = screenOrientationAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'orientation' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped with their values, so extra config sections or
                    // fields do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required values are checked in constructor order, so an object missing both name and
        // homeUrl reports name.
        val result = Base(
                appKey = appKey ?: throw JsonDataException("Required property 'appKey' missing at ${reader.path}"),
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                version = version ?: throw JsonDataException("Required property 'version' missing at ${reader.path}"),
                serverUrl = serverUrl ?: throw JsonDataException("Required property 'serverUrl' missing at ${reader.path}"),
                homeUrl = homeUrl ?: throw JsonDataException("Required property 'homeUrl' missing at ${reader.path}")
        )
        // optional properties fall back to the constructor defaults
        return result.copy(
                subtitle = subtitle ?: result.subtitle,
                build = build ?: result.build,
                appIcon = appIcon ?: result.appIcon,
                dialogTitle = dialogTitle ?: result.dialogTitle,
                folderName = folderName ?: result.folderName,
                orientation = orientation ?: result.orientation
        )
    }

    override fun toJson(writer: JsonWriter, value: Base?) {
        if (value == null) {
            // Null input throws; nullSafe is needed for nullable writes.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("appKey")
        stringAdapter.toJson(writer, value.appKey)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("subtitle")
        stringAdapter.toJson(writer, value.subtitle)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("build")
        intAdapter.toJson(writer, value.build)
        writer.name("serverUrl")
        stringAdapter.toJson(writer, value.serverUrl)
        writer.name("homeUrl")
        stringAdapter.toJson(writer, value.homeUrl)
        writer.name("appIcon")
        stringAdapter.toJson(writer, value.appIcon)
        writer.name("dialogTitle")
        stringAdapter.toJson(writer, value.dialogTitle)
        writer.name("folderName")
        stringAdapter.toJson(writer, value.folderName)
        writer.name("orientation")
        screenOrientationAdapter.toJson(writer, value.orientation)
        writer.endObject()
    }

    /**
     * Capacity 26 fits "GeneratedJsonAdapter(Base)" exactly.
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Base").append(')')
    }
}
