/*
 * Converts PackClientWxPayResponse to and from JSON with Moshi, where each of the nine fields is a
 * required, non-null string. fromJson reads keys in any order into nullable locals and skips
 * unknown ones. After the object closes, it throws on the first field still unset, checked in
 * constructor order. toJson writes the nine keys in options order, using the names return_code and
 * return_msg rather than the returnCode and returnMsg aliases. A single String adapter, fetched
 * from Moshi once, serves every field in both directions.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PackClientWxPayResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<PackClientWxPayResponse>() {
    /**
     * The index selectName returns is the position here: "nonceStr" gives 5 and "sign" gives 8,
     * while a key such as "returnCode" is not listed and gives -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "return_code",
            "return_msg",
            "prepayId",
            "appId",
            "partnerId",
            "nonceStr",
            "packageValue",
            "timestamp",
            "sign"
        )

    /**
     * Though fetched under the name return_code, this adapter reads and writes all nine fields.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(), "return_code"
        )

    override fun fromJson(reader: JsonReader): PackClientWxPayResponse {
        var returnCode: String? = null
        var returnMsg: String? = null
        var prepayId: String? = null
        var appId: String? = null
        var partnerId: String? = null
        var nonceStr: String? = null
        var packageValue: String? = null
        var timestamp: String? = null
        // Each local stays null until its key is read, which lets the checks after the loop tell a
        // missing key apart.
        var sign: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order, and a key seen twice keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping both name and value keeps the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null throws here at once, so a field can never be set to null and then
                // pass the missing-key check.
                0 -> returnCode = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'return_code' was null at ${reader.path}")
                1 -> returnMsg = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'return_msg' was null at ${reader.path}")
                2 -> prepayId = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'prepayId' was null at ${reader.path}")
                3 -> appId = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'appId' was null at ${reader.path}")
                4 -> partnerId = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'partnerId' was null at ${reader.path}")
                5 -> nonceStr = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'nonceStr' was null at ${reader.path}")
                6 -> packageValue = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'packageValue' was null at ${reader.path}")
                7 -> timestamp = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'timestamp' was null at ${reader.path}")
                8 -> sign = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'sign' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // All nine checks run in this order, so a body missing both appId and sign reports only
        // appId.
        return PackClientWxPayResponse(
            return_code = returnCode ?: throw JsonDataException(
                "Required property 'return_code' missing at ${reader.path}"
            ),
            return_msg = returnMsg ?: throw JsonDataException(
                "Required property 'return_msg' missing at ${reader.path}"
            ),
            prepayId = prepayId ?: throw JsonDataException(
                "Required property 'prepayId' missing at ${reader.path}"
            ),
            appId = appId ?: throw JsonDataException(
                "Required property 'appId' missing at ${reader.path}"
            ),
            partnerId = partnerId ?: throw JsonDataException(
                "Required property 'partnerId' missing at ${reader.path}"
            ),
            nonceStr = nonceStr ?: throw JsonDataException("Required property 'nonceStr' missing at ${reader.path}"),
            packageValue = packageValue ?: throw JsonDataException(
                "Required property 'packageValue' missing at ${reader.path}"
            ),
            timestamp = timestamp ?: throw JsonDataException("Required property 'timestamp' missing at ${reader.path}"),
            sign = sign ?: throw JsonDataException("Required property 'sign' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value_: PackClientWxPayResponse?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("return_code")
        // Writes from return_code, not the returnCode alias, so the output keys match what
        // fromJson expects.
        stringAdapter.toJson(writer, value_.return_code)
        writer.name("return_msg")
        stringAdapter.toJson(writer, value_.return_msg)
        writer.name("prepayId")
        stringAdapter.toJson(writer, value_.prepayId)
        writer.name("appId")
        stringAdapter.toJson(writer, value_.appId)
        writer.name("partnerId")
        stringAdapter.toJson(writer, value_.partnerId)
        writer.name("nonceStr")
        stringAdapter.toJson(writer, value_.nonceStr)
        writer.name("packageValue")
        stringAdapter.toJson(writer, value_.packageValue)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value_.timestamp)
        writer.name("sign")
        stringAdapter.toJson(writer, value_.sign)
        writer.endObject()
    }

    /**
     * The built text is 45 chars, inside the 49-char starting capacity.
     */
    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(").append("PackClientWxPayResponse").append(')')
        }
}
