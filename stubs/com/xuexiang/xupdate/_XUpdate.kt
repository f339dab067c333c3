// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): hands a downloaded APK to the
// system installer through the app's FileProvider (authority <package>.fileprovider).
package com.xuexiang.xupdate

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

@Suppress("ClassName")
object _XUpdate {
    @JvmStatic
    fun startInstallApk(context: Context, apkFile: File): Boolean {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }
}
