/*
 * Shorthand that returns AppDatabaseHelper.getInstance for the given context.
 */
package app.ui

import android.content.Context

fun database(context: Context): AppDatabaseHelper {
    return AppDatabaseHelper.getInstance(context)
}
