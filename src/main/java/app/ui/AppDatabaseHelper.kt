/*
 * Keeps a single SQLite helper for app.db at schema version 1, handed out by getInstance and tied
 * to the application context; on first open onCreate lays down both tables.
 */
package app.ui

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper

// the app's SQLite store: the cached app record (app_info, one row per app key) and the intro record (intro_showed)
class AppDatabaseHelper(ctx: Context) : ManagedSQLiteOpenHelper(ctx, "app.db", null, 1) {

    companion object {
        private var instance: AppDatabaseHelper? = null
        private var instanceContext: Context? = null

        @Synchronized
        fun getInstance(ctx: Context): AppDatabaseHelper {
            // A helper is rebuilt only when none exists or the application context object differs
            // by identity, so repeated calls from any activity share one instance.
            if (instance == null || instanceContext !== ctx.applicationContext) {
                instanceContext = ctx.applicationContext
                instance = AppDatabaseHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }

    /**
     * ON CONFLICT REPLACE on the app_key primary key turns an insert for an existing key into a
     * replacement of that row.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // columns in the order of AppInfo's constructor (classParser reads them by position)
        db.execSQL("CREATE TABLE IF NOT EXISTS app_info (" +
                "pack_app_id INTEGER, " +
                "app_key TEXT PRIMARY KEY ON CONFLICT REPLACE, " +
                "deleted INTEGER, " +
                "disabled INTEGER, " +
                "product_level TEXT, " +
                "product_platform TEXT, " +
                "product_start_at INTEGER, " +
                "product_end_at INTEGER, " +
                "android_update_version TEXT, " +
                "android_update_package_url TEXT, " +
                "android_update_package_size INTEGER, " +
                "android_update_desc TEXT, " +
                "plugins TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS intro_showed (version TEXT, showed INTEGER)")
    }

    /**
     * Left empty, so raising the version number runs no migration and existing tables keep their
     * old columns.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
