// Stand-in for Anko SQLite (org.jetbrains.anko.db, not served by any registry): insert and select on
// SQLiteDatabase (values always bound as parameters) and the row parsers the app reads rows with.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import java.lang.reflect.Modifier

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

object IntParser : RowParser<Int> {
    override fun parseRow(columns: Array<Any?>): Int = (columns[0] as Number).toInt()
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val contentValues = ContentValues()
    for ((key, value) in values) {
        when (value) {
            null -> contentValues.putNull(key)
            is Boolean -> contentValues.put(key, value)
            is Byte -> contentValues.put(key, value)
            is ByteArray -> contentValues.put(key, value)
            is Double -> contentValues.put(key, value)
            is Float -> contentValues.put(key, value)
            is Int -> contentValues.put(key, value)
            is Long -> contentValues.put(key, value)
            is Short -> contentValues.put(key, value)
            is String -> contentValues.put(key, value)
            else -> throw IllegalArgumentException("Non-supported value type: ${value.javaClass.name}")
        }
    }
    return insert(tableName, null, contentValues)
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String): SelectQueryBuilder =
    SelectQueryBuilder(this, tableName, arrayOf(*columns))

/**
 * Anko's SelectQueryBuilder also offers ordering, grouping, distinct and named-argument where
 * clauses; this stub keeps only whereSimple and limit.
 */
class SelectQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val columns: Array<String>
) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null
    private var limit: String? = null

    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        selection = select
        selectionArgs = arrayOf(*args)
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(tableName, if (columns.isEmpty()) null else columns,
            selection, selectionArgs, null, null, null, limit)
        return cursor.use { it.f() }
    }
}

fun <T : Any> Cursor.parseOpt(parser: RowParser<T>): T? {
    if (count > 1) throw SQLiteException("parseOpt: cursor holds more than one row")
    if (!moveToFirst()) return null
    return parser.parseRow(readColumns())
}

private fun Cursor.readColumns(): Array<Any?> = Array(columnCount) { i ->
    when (getType(i)) {
        Cursor.FIELD_TYPE_NULL -> null
        Cursor.FIELD_TYPE_INTEGER -> getLong(i)
        Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
        Cursor.FIELD_TYPE_BLOB -> getBlob(i)
        else -> getString(i)
    }
}

inline fun <reified T : Any> classParser(): RowParser<T> = classParser(T::class.java)

// Builds T through its public constructor with one parameter per column, in column order.
fun <T : Any> classParser(clazz: Class<T>): RowParser<T> = object : RowParser<T> {
    override fun parseRow(columns: Array<Any?>): T {
        val constructor = clazz.constructors.single {
            Modifier.isPublic(it.modifiers) && !it.isSynthetic && it.parameterTypes.size == columns.size
        }
        val args = Array(columns.size) { i -> convert(columns[i], constructor.parameterTypes[i]) }
        @Suppress("UNCHECKED_CAST")
        return constructor.newInstance(*args) as T
    }
}

private fun convert(value: Any?, type: Class<*>): Any? = when {
    value !is Number -> value
    type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> value.toInt()
    type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> value.toLong()
    type == Short::class.javaPrimitiveType || type == Short::class.javaObjectType -> value.toShort()
    type == Byte::class.javaPrimitiveType || type == Byte::class.javaObjectType -> value.toByte()
    type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> value.toLong() != 0L
    type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> value.toFloat()
    type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> value.toDouble()
    else -> value
}
