/*
 * Converts PackClientWxLoginResponse to and from JSON with Moshi. fromJson gathers keys in any
 * order into nullable locals, matching each name by its position in the options table. It then
 * builds the object, requiring return_code and return_msg while letting the two nested responses
 * stay null. toJson writes the same four keys in a fixed order through the same delegate adapters,
 * which are fetched from Moshi once at construction and reused on every call.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PackClientWxLoginResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<PackClientWxLoginResponse>() {
    /**
     * Order here sets the index selectName returns: "access_token_resp" gives 2, and any name not
     * listed gives -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "return_code",
            "return_msg",
            "access_token_resp",
            "user_info_resp"
        )

    /**
     * One String adapter serves both return_code and return_msg.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(), "return_code"
        )

    private val nullableAccessTokenRespAdapter: JsonAdapter<AccessTokenResp?> =
        moshi.adapter(
            AccessTokenResp::class.java,
            emptySet(), "access_token_resp"
        )

    private val nullableUserInfoRespAdapter: JsonAdapter<UserInfoResp?> =
        moshi.adapter(
            UserInfoResp::class.java,
            emptySet(), "user_info_resp"
        )

    override fun fromJson(reader: JsonReader): PackClientWxLoginResponse {
        var returnCode: String? = null
        var returnMsg: String? = null
        var accessTokenResp: AccessTokenResp? = null
        var userInfoResp: UserInfoResp? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input is read again, and the later value replaces the earlier
            // one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both name and value must be skipped so the reader stays positioned at the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null here throws at once, while an absent key is caught only after the
                // loop.
                0 -> returnCode = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'return_code' was null at ${reader.path}")
                1 -> returnMsg = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'return_msg' was null at ${reader.path}")
                // The nested responses accept null, so an explicit null and an absent key both
                // leave them null.
                2 -> accessTokenResp = nullableAccessTokenRespAdapter.fromJson(reader)
                3 -> userInfoResp = nullableUserInfoRespAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return PackClientWxLoginResponse(
            returnCode = returnCode ?: throw JsonDataException(
                "Required property 'return_code' missing at ${reader.path}"
            ),
            returnMsg = returnMsg ?: throw JsonDataException(
                "Required property 'return_msg' missing at ${reader.path}"
            ),
            accessTokenResp = accessTokenResp,
            userInfoResp = userInfoResp
        )
    }

    override fun toJson(writer: JsonWriter, value_: PackClientWxLoginResponse?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("return_code")
        stringAdapter.toJson(writer, value_.returnCode)
        writer.name("return_msg")
        stringAdapter.toJson(writer, value_.returnMsg)
        writer.name("access_token_resp")
        nullableAccessTokenRespAdapter.toJson(writer, value_.accessTokenResp)
        writer.name("user_info_resp")
        nullableUserInfoRespAdapter.toJson(writer, value_.userInfoResp)
        writer.endObject()
    }

    /**
     * The builder starts with room for 49 chars, and the text built here is 47, so it never grows.
     */
    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(").append("PackClientWxLoginResponse").append(')')
        }
}
