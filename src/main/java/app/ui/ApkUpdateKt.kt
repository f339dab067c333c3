/*
 * Downloads an APK from a URL through XUpdate, shows the download's start, progress and end in the
 * ProgressHelper dialog, and hands the finished file to XUpdate's installer. On error the dialog
 * is simply dismissed.
 */
package app.ui

import com.obrevan.hello.MainActivity
import java.io.File

fun downloadApk(activity: MainActivity, apkUrl: String) {
    com.xuexiang.xupdate.XUpdate.newBuild(activity)
            .build()
            .download(apkUrl,
                    object : com.xuexiang.xupdate.service.OnFileDownloadListener {
                        override fun onProgress(progress: Float, total: Long) {
                            // Progress arrives as a fraction, so 0.456 shows as 46 on the dialog.
                            ProgressHelper.setProgress(Math.round(progress * 100))
                        }
                        override fun onCompleted(file: File?): Boolean {
                            ProgressHelper.dismiss()
                            com.xuexiang.xupdate._XUpdate.startInstallApk(activity, file!!)
                            return false
                        }
                        override fun onStart() {
                            ProgressHelper.show(activity, "下载进度", false)
                        }
                        override fun onError(error: Throwable?) {
                            ProgressHelper.dismiss()
                        }
                    })
}
