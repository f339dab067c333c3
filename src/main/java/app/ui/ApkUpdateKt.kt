package app.ui

import com.obrevan.hello.MainActivity
import java.io.File

fun downloadApk(activity: MainActivity, apkUrl: String) {
    d.j.a.b_2.a(activity)
            .a()
            .a(apkUrl,
                    object : d.j.a.g.a_2 {
                        override fun a(progress: Float, total: Long) {
                            ProgressHelper.setProgress(Math.round(progress * 100))
                        }
                        override fun a(file: File?): Boolean {
                            ProgressHelper.dismiss()
                            d.j.a.c_2.a(activity, file!!)
                            return false
                        }
                        override fun a() {
                            ProgressHelper.show(activity, "下载进度", false)
                        }
                        override fun a(error: Throwable?) {
                            ProgressHelper.dismiss()
                        }
                    })
}
