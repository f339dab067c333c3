// Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): saves the response body to
// destFileDir/destFileName, reporting progress (0..1 of total bytes) on the main thread.
package com.zhy.http.okhttp.callback

import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.Response
import java.io.File

abstract class FileCallBack(private val destFileDir: String, private val destFileName: String) : Callback<File>() {

    override fun parseNetworkResponse(response: Response, id: Int): File {
        val body = response.body()!!
        val total = body.contentLength()
        val dir = File(destFileDir)
        dir.mkdirs()
        val file = File(dir, destFileName)
        var sum = 0L
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val len = input.read(buffer)
                    if (len == -1) break
                    output.write(buffer, 0, len)
                    sum += len
                    val progress = if (total > 0) sum * 1.0f / total else 0f
                    OkHttpUtils.runOnMain { inProgress(progress, total, id) }
                }
            }
        }
        return file
    }
}
