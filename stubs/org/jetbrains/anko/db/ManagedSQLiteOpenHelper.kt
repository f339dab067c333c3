// Stand-in for Anko SQLite (org.jetbrains.anko.db, not served by any registry): an SQLiteOpenHelper whose use {}
// opens the database for the block and closes it when no block is using it any more.
package org.jetbrains.anko.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private var openCount = 0

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val db = synchronized(this) {
            openCount++
            writableDatabase
        }
        try {
            return db.f()
        } finally {
            synchronized(this) {
                openCount--
                if (openCount == 0) db.close()
            }
        }
    }
}
