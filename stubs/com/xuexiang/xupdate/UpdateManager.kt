// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): downloads a file through the
// configured IUpdateHttpService into the app's cache (folder "xupdate", the URL's file name), reporting to the
// OnFileDownloadListener; when onCompleted answers true the file goes to the installer.
package com.xuexiang.xupdate

import android.content.Context
import android.net.Uri
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import com.xuexiang.xupdate.service.OnFileDownloadListener
import java.io.File

class UpdateManager private constructor(private val context: Context) {

    fun download(downloadUrl: String, downloadListener: OnFileDownloadListener) {
        val dir = File(context.cacheDir, "xupdate")
        dir.mkdirs()
        val fileName = Uri.parse(downloadUrl).lastPathSegment ?: "update.apk"
        val httpService = XUpdate.get().updateHttpService
            ?: throw IllegalStateException("XUpdate: no IUpdateHttpService set")
        httpService.download(downloadUrl, dir.absolutePath, fileName, object : IUpdateHttpService.DownloadCallback {
            override fun onStart() {
                downloadListener.onStart()
            }

            override fun onProgress(progress: Float, total: Long) {
                downloadListener.onProgress(progress, total)
            }

            override fun onSuccess(file: File) {
                if (downloadListener.onCompleted(file)) {
                    _XUpdate.startInstallApk(context, file)
                }
            }

            override fun onError(throwable: Throwable) {
                downloadListener.onError(throwable)
            }
        })
    }

    class Builder(private val context: Context) {
        fun build(): UpdateManager = UpdateManager(context)
    }
}
