package app.ui

import android.content.Context

fun Context.database(): AppDatabaseHelper {
    return AppDatabaseHelper.getInstance(this)
}
