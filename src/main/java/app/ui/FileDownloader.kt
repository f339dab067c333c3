package app.ui

import com.zhy.http.okhttp.OkHttpUtils

class FileDownloader: d.j.a.f.d_2 {
    override fun a(url: String) {
    }

    override fun a(url: String, path: String, fileName: String, callback: d.j.a.f.d_2.a_2) {
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(FileDownloadCallback(callback, path, fileName, path, fileName))
    }
}
