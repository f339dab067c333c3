/*
 * Converts between UserInfoResp objects and JSON objects using Moshi's streaming reader and
 * writer. The constructor gets one delegate adapter per value type from the given Moshi. fromJson
 * matches each incoming key against a fixed options table, stores the decoded value in a local
 * slot, and builds UserInfoResp once the object closes. toJson writes every property back under
 * the same key names, in table order. errcode and errmsg are the only optional properties; every
 * other key must be present and non-null, or decoding fails with JsonDataException.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UserInfoRespJsonAdapter(moshi: Moshi) : JsonAdapter<UserInfoResp>() {
    /**
     * Key table for selectName: the position of each name is the index matched by the when
     * branches in fromJson, so reordering or inserting names here means renumbering those
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "errcode",
        "errmsg",
        "openid",
        "nickname",
        "sex",
        "province",
        "city",
        "country",
        "headimgurl",
        "privilege",
        "unionid"
    )

    /**
     * Boxed Long type, so a JSON null for errcode decodes to null instead of being rejected.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(), "errcode"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "errmsg"
    )

    /**
     * Shared by the seven required String properties; each call site turns a null result into a
     * JsonDataException carrying the reader path.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "openid"
    )

    /**
     * Primitive long type for sex; the elvis guard in fromJson still turns any null result into a
     * JsonDataException.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(), "sex"
    )

    /**
     * Parameterized List<String> type built at runtime, so privilege is read as a JSON array of
     * strings.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            String::class.java
        ),
        emptySet(), "privilege"
    )

    /**
     * All slots start null, so after the loop a null slot means the key never appeared, or, for
     * errcode and errmsg, appeared as null. A repeated key overwrites the earlier value. Example:
     * {"errcode":40003,"errmsg":"x"} fills only the first two slots, and then construction throws
     * "Required property 'openid' missing".
     */
    override fun fromJson(reader: JsonReader): UserInfoResp? {
        reader.beginObject()
        var errcode: Long? = null
        var errmsg: String? = null
        var openid: String? = null
        var nickname: String? = null
        var sex: Long? = null
        var province: String? = null
        var city: String? = null
        var country: String? = null
        var headimgurl: String? = null
        var privilege: List<String>? = null
        var unionid: String? = null
        // Walks the object key by key until its closing brace; selectName consumes a matched name
        // and returns its options index, or -1 for any other name.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {

                    // errcode
                    errcode = nullableLongAdapter.fromJson(reader)
                }

                1 -> {

                    // errmsg
                    errmsg = nullableStringAdapter.fromJson(reader)
                }

                // Unlike errcode and errmsg, a present-but-null openid fails here, before the
                // missing-key check at the end: {"openid":null} throws "Non-null value 'openid'
                // was null".
                2 -> {

                    // openid
                    openid = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'openid' was null at ${reader.path}"
                            )
                }

                3 -> {

                    // nickname
                    nickname = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'nickname' was null at ${reader.path}"
                            )
                }

                // sex goes through the primitive long adapter, so its value must decode as a Long.
                4 -> {

                    // sex
                    sex = longAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'sex' was null at ${reader.path}"
                            )
                }

                5 -> {

                    // province
                    province = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'province' was null at ${reader.path}"
                            )
                }

                6 -> {

                    // city
                    city = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'city' was null at ${reader.path}"
                            )
                }

                7 -> {

                    // country
                    country = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'country' was null at ${reader.path}"
                            )
                }

                8 -> {

                    // headimgurl
                    headimgurl = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'headimgurl' was null at ${reader.path}"
                            )
                }

                // An empty array is accepted and yields an empty list; only null or absence fails.
                9 -> {

                    // privilege
                    privilege = listOfStringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'privilege' was null at ${reader.path}"
                            )
                }

                10 -> {

                    // unionid
                    unionid = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'unionid' was null at ${reader.path}"
                            )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including nested objects or arrays, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace so the reader is positioned after this object for the caller.
        reader.endObject()
        // Required slots are checked in argument order, so when several keys are missing the error
        // names the first of them, starting with openid.
        return UserInfoResp(
            errcode = errcode,
            errmsg = errmsg,
            openid = openid ?: throw JsonDataException(
                "Required property 'openid' missing at ${reader.path}"
            ),
            nickname = nickname ?: throw JsonDataException(
                "Required property 'nickname' missing at ${reader.path}"
            ),
            sex = sex ?: throw JsonDataException(
                "Required property 'sex' missing at ${reader.path}"
            ),
            province = province ?: throw JsonDataException(
                "Required property 'province' missing at ${reader.path}"
            ),
            city = city ?: throw JsonDataException(
                "Required property 'city' missing at ${reader.path}"
            ),
            country = country ?: throw JsonDataException(
                "Required property 'country' missing at ${reader.path}"
            ),
            headimgurl = headimgurl ?: throw JsonDataException(
                "Required property 'headimgurl' missing at ${reader.path}"
            ),
            privilege = privilege ?: throw JsonDataException(
                "Required property 'privilege' missing at ${reader.path}"
            ),
            unionid = unionid ?: throw JsonDataException(
                "Required property 'unionid' missing at ${reader.path}"
            )
        )
    }

    /**
     * Writes every key even when errcode or errmsg is null; whether such a null pair actually
     * appears is left to the nullable adapters and the writer's null-serialization setting.
     */
    override fun toJson(writer: JsonWriter, value: UserInfoResp?): Unit {
        // A null UserInfoResp is refused outright; nullable contexts need the nullSafe wrapper
        // that the message names.
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("errcode")
        nullableLongAdapter.toJson(writer, value.errcode)

        writer.name("errmsg")
        nullableStringAdapter.toJson(writer, value.errmsg)

        writer.name("openid")
        stringAdapter.toJson(writer, value.openid)

        writer.name("nickname")
        stringAdapter.toJson(writer, value.nickname)

        writer.name("sex")
        longAdapter.toJson(writer, value.sex)

        writer.name("province")
        stringAdapter.toJson(writer, value.province)

        writer.name("city")
        stringAdapter.toJson(writer, value.city)

        writer.name("country")
        stringAdapter.toJson(writer, value.country)

        writer.name("headimgurl")
        stringAdapter.toJson(writer, value.headimgurl)

        writer.name("privilege")
        listOfStringAdapter.toJson(writer, value.privilege)

        writer.name("unionid")
        stringAdapter.toJson(writer, value.unionid)

        writer.endObject()
    }

    /**
     * Label that identifies this adapter when it is printed, for example in debug output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(UserInfoResp)"
}
