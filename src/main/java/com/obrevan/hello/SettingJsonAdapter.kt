/*
 * Reads and writes a Setting as one flat JSON object, using Moshi readers and writers directly.
 * fromJson walks the object once, matching each key by its index in a fixed name list and keeping
 * each value in a local nullable variable. The Setting is built only after the object is closed.
 * toJson writes all nine keys in the same order. Both directions share the string and boolean
 * adapters that are taken from the Moshi instance when the adapter is created.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SettingJsonAdapter(moshi: Moshi) : JsonAdapter<Setting>() {
    /**
     * selectName returns a name's position in this list, and the when branches in fromJson map
     * those positions to variables; for example, "qqAppID" is index 2. Reordering names here means
     * reordering the branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("wechatAppID", "wechatAppSecretExist", "qqAppID", "jpushAppKey", "getuiAppID", "getuiAppKey", "getuiAppSecret", "umengAppKeyAndroid", "mtaAppKeyAndroid")
    /**
     * A single String adapter serves all eight string properties, so it is looked up once rather
     * than per field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "wechatAppID")
    /**
     * Uses the primitive boolean type, because wechatAppSecretExist is the only non-string
     * property.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "wechatAppSecretExist")
    /**
     * An explicit JSON null for any known key throws at once. An absent key throws after the
     * object closes, but only for the seven required properties. If a key appears twice, the later
     * value wins because the variable is simply overwritten.
     */
    override fun fromJson(reader: JsonReader): Setting {
        reader.beginObject()
        var wechatAppID: String? = null
        var wechatAppSecretExist: Boolean? = null
        var qqAppID: String? = null
        var jpushAppKey: String? = null
        var getuiAppID: String? = null
        var getuiAppKey: String? = null
        var getuiAppSecret: String? = null
        var umengAppKeyAndroid: String? = null
        var mtaAppKeyAndroid: String? = null
        while (reader.hasNext()) {
            // A name that is not in options yields -1, so the loop falls through to the skip
            // branch.
            when (reader.selectName(options)) {
                0 -> wechatAppID = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'wechatAppID' was null at ${reader.path}")
                1 -> wechatAppSecretExist = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'wechatAppSecretExist' was null at ${reader.path}")
                2 -> qqAppID = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'qqAppID' was null at ${reader.path}")
                3 -> jpushAppKey = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'jpushAppKey' was null at ${reader.path}")
                4 -> getuiAppID = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'getuiAppID' was null at ${reader.path}")
                5 -> getuiAppKey = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'getuiAppKey' was null at ${reader.path}")
                6 -> getuiAppSecret = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'getuiAppSecret' was null at ${reader.path}")
                7 -> umengAppKeyAndroid = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'umengAppKeyAndroid' was null at ${reader.path}")
                8 -> mtaAppKeyAndroid = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'mtaAppKeyAndroid' was null at ${reader.path}")
                -1 -> {
                    // Both the unknown name and its whole value must be consumed, or the next
                    // hasNext/selectName would see the stray value instead of a key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The required checks run in parameter order, so the first absent one is reported; an
        // object lacking both qqAppID and getuiAppKey fails naming qqAppID. Building with only
        // required values lets the constructor supply the two optional ones.
        val result = Setting(
                wechatAppID = wechatAppID ?: throw JsonDataException("Required property 'wechatAppID' missing at ${reader.path}"),
                wechatAppSecretExist = wechatAppSecretExist ?: throw JsonDataException("Required property 'wechatAppSecretExist' missing at ${reader.path}"),
                qqAppID = qqAppID ?: throw JsonDataException("Required property 'qqAppID' missing at ${reader.path}"),
                jpushAppKey = jpushAppKey ?: throw JsonDataException("Required property 'jpushAppKey' missing at ${reader.path}"),
                getuiAppID = getuiAppID ?: throw JsonDataException("Required property 'getuiAppID' missing at ${reader.path}"),
                getuiAppKey = getuiAppKey ?: throw JsonDataException("Required property 'getuiAppKey' missing at ${reader.path}"),
                getuiAppSecret = getuiAppSecret ?: throw JsonDataException("Required property 'getuiAppSecret' missing at ${reader.path}")
        )
        // optional properties fall back to the constructor defaults
        return result.copy(
                umengAppKeyAndroid = umengAppKeyAndroid ?: result.umengAppKeyAndroid,
                mtaAppKeyAndroid = mtaAppKeyAndroid ?: result.mtaAppKeyAndroid
        )
    }

    override fun toJson(writer: JsonWriter, value: Setting?) {
        // A null Setting is rejected rather than written as JSON null; nullable use goes through
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Optional properties are always written too, so a default picked up while reading is
        // emitted as an explicit value on the way back.
        writer.beginObject()
        writer.name("wechatAppID")
        stringAdapter.toJson(writer, value.wechatAppID)
        writer.name("wechatAppSecretExist")
        booleanAdapter.toJson(writer, value.wechatAppSecretExist)
        writer.name("qqAppID")
        stringAdapter.toJson(writer, value.qqAppID)
        writer.name("jpushAppKey")
        stringAdapter.toJson(writer, value.jpushAppKey)
        writer.name("getuiAppID")
        stringAdapter.toJson(writer, value.getuiAppID)
        writer.name("getuiAppKey")
        stringAdapter.toJson(writer, value.getuiAppKey)
        writer.name("getuiAppSecret")
        stringAdapter.toJson(writer, value.getuiAppSecret)
        writer.name("umengAppKeyAndroid")
        stringAdapter.toJson(writer, value.umengAppKeyAndroid)
        writer.name("mtaAppKeyAndroid")
        stringAdapter.toJson(writer, value.mtaAppKeyAndroid)
        writer.endObject()
    }

    /**
     * Only used for the adapter's description, for example in debugging output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Setting)"
}
