/*
 * Converts PackClientWxPayRequest to and from JSON with Moshi, treating all five fields as
 * required and non-null. fromJson collects values into nullable locals as keys arrive in any
 * order, then throws if any is still unset once the object closes. toJson emits the five keys in
 * the fixed options order. It uses one shared String adapter for the four text fields and a
 * primitive long adapter for amount.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PackClientWxPayRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PackClientWxPayRequest>() {
    /**
     * Position in this list is the index selectName returns, so "orderid" maps to 2 and "amount"
     * to 4.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "app_key",
            "app_type",
            "orderid",
            "title",
            "amount"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(), "app_key"
        )

    /**
     * Uses the primitive long type, so amount is written as a JSON number.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.javaPrimitiveType!!, emptySet(),
            "amount"
        )

    override fun fromJson(reader: JsonReader): PackClientWxPayRequest {
        var appKey: String? = null
        var appType: String? = null
        var orderid: String? = null
        var title: String? = null
        // Null in a local means its key has not been seen yet, and the checks after the loop rely
        // on this.
        var amount: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> appKey = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'app_key' was null at ${reader.path}")
                1 -> appType = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'app_type' was null at ${reader.path}")
                2 -> orderid = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'orderid' was null at ${reader.path}")
                3 -> title = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
                // A repeated key overwrites the earlier value, and a JSON null throws even though
                // the local is nullable.
                4 -> amount = longAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'amount' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // The checks run in this order, so a request lacking only title passes the first three and
        // fails on title, and only the first missing field is reported.
        return PackClientWxPayRequest(
            app_key = appKey ?: throw JsonDataException("Required property 'app_key' missing at ${reader.path}"),
            app_type = appType ?: throw JsonDataException("Required property 'app_type' missing at ${reader.path}"),
            orderid = orderid ?: throw JsonDataException("Required property 'orderid' missing at ${reader.path}"),
            title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}"),
            amount = amount ?: throw JsonDataException("Required property 'amount' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value_: PackClientWxPayRequest?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_key")
        stringAdapter.toJson(writer, value_.app_key)
        writer.name("app_type")
        stringAdapter.toJson(writer, value_.app_type)
        writer.name("orderid")
        stringAdapter.toJson(writer, value_.orderid)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("amount")
        longAdapter.toJson(writer, value_.amount)
        writer.endObject()
    }

    /**
     * The text built is 44 chars, inside the 49-char starting capacity.
     */
    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(").append("PackClientWxPayRequest").append(')')
        }
}
