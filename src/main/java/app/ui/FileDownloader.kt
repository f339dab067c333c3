/*
 * Serves the update library's download requests with a plain GET through OkHttpUtils. It saves to
 * path/fileName and reports back through FileDownloadCallback.
 */
package app.ui

import com.zhy.http.okhttp.OkHttpUtils

class FileDownloader: com.xuexiang.xupdate.proxy.IUpdateHttpService {
    override fun cancelDownload(url: String) {
    }

    override fun download(url: String, path: String, fileName: String, callback: com.xuexiang.xupdate.proxy.IUpdateHttpService.DownloadCallback) {
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(FileDownloadCallback(callback, path, fileName, path, fileName))
    }
}
