// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): the network side the app supplies
// (it downloads on okhttputils), with the download callback.
package com.xuexiang.xupdate.proxy

import java.io.File

interface IUpdateHttpService {
    fun download(url: String, path: String, fileName: String, callback: DownloadCallback)

    fun cancelDownload(url: String)

    interface DownloadCallback {
        fun onStart()

        fun onProgress(progress: Float, total: Long)

        fun onSuccess(file: File)

        fun onError(throwable: Throwable)
    }
}
