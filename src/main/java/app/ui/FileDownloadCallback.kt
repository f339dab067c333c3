/*
 * Adapts an OkHttpUtils file download callback to the update library's DownloadCallback. Start,
 * progress, success with the saved File, and error are each forwarded one to one.
 */
package app.ui

import com.zhy.http.okhttp.callback.FileCallBack
import java.io.File
import okhttp3.Call
import okhttp3.Request

class FileDownloadCallback(private val callback: com.xuexiang.xupdate.proxy.IUpdateHttpService.DownloadCallback, path: String, fileName: String, destFileDir: String, destFileName: String): FileCallBack(destFileDir, destFileName) {
    override fun onError(call: Call, e: Exception, id: Int) {
        callback.onError(e)
    }

    override fun onResponse(response: File, id: Int) {
        callback.onSuccess(response)
    }

    override fun inProgress(progress: Float, total: Long, id: Int) {
        callback.onProgress(progress, total)
    }

    override fun onBefore(request: Request, id: Int) {
        // Lets the base class handle the request first, then signals start.
        super.onBefore(request, id)
        callback.onStart()
    }
}
