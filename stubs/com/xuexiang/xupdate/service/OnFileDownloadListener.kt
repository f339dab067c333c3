// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): progress of newBuild(..).download;
// onCompleted answers whether XUpdate should install the file itself.
package com.xuexiang.xupdate.service

import java.io.File

interface OnFileDownloadListener {
    fun onStart()

    fun onProgress(progress: Float, total: Long)

    fun onCompleted(file: File?): Boolean

    fun onError(throwable: Throwable?)
}
