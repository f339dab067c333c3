/*
 * Image helpers for three separate jobs: saving a bitmap as a JPEG file (optionally registering it
 * with the system gallery and showing a toast), comparing dotted version strings, and shrinking a
 * bitmap's encoded bytes under a size limit. The methods share no state, though saveImage reads
 * the folder name from the global config.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.widget.Toast
import androidx.core.content.FileProvider
import app.ui.AppGlobals.config
import org.jetbrains.anko.runOnUiThread
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    fun saveImage(context: Context, bitmap: Bitmap, showNotify: Boolean, toast: Boolean): FileInfo? {
        try {
            // With showNotify the file goes to the shared public Pictures folder so the gallery
            // can see it; otherwise it goes to the app-specific Pictures folder. Config must be
            // loaded or the !! throws, and the outer catch turns that into a null result.
            val appDir = File((if (showNotify) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                else context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))!!.absoluteFile, config!!.base.folderName)

            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            // Millisecond timestamps keep file names distinct unless two saves land in the same
            // millisecond.
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            val file = File(appDir, fileName)
            val out = FileOutputStream(file)

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            } else {
                Uri.fromFile(file)
            }

            if(showNotify) {
                try {
                    // 其次把文件插入到系统图库
                    MediaStore.Images.Media.insertImage(context.contentResolver,
                            file.absolutePath, "", "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 最后通知图库更新
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The scan callback rebroadcasts the scanned content URI so that listeners
                    // refresh.
                    MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null) { path, uri ->
                        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)

                        mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context.sendBroadcast(mediaScanIntent)
                    }
                } else {
                    val relationDir = file.parent
                    val parentDir = File(relationDir)
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(parentDir.absoluteFile)))
                }
            }

            if (toast) {
                context.runOnUiThread {
                    val toast = Toast.makeText(context, "图片已成功保存到相册", Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }

            return FileInfo(uri = uri,
                    path = file.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Returns true only when version1 is strictly newer, comparing at most the first three numeric
     * segments. A segment missing from either side is skipped, so 1.2 against 1.2.5 gives false,
     * and a non-numeric segment throws.
     */
    fun compareVersions(version1: String, version2: String): Boolean {
        val v11 = version1.split(".")
        val v22 = version2.split(".")

        var i = 0
        while (i <= 2) {
            if (i < v11.size && i < v22.size) {
                val iv1 = v11[i].toInt()
                val iv2 = v22[i].toInt()
                if (iv1 > iv2) {
                    return true
                } else if (iv1 < iv2) {
                    return false
                }
            }
            i++
        }

        return false
    }

    fun compressToFit(bitmap: Bitmap, maxBytes: Int): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        var options = 100
        // Starts from lossless PNG bytes. If these are too large, it retries JPEG at quality 100,
        // 90 and so on down to 20. When options reaches 10 it stops without trying that quality
        // and returns the last attempt, even if that is still over maxBytes.
        while (out.toByteArray().size > maxBytes) {  ////循环判断如果压缩后图片是否大于maxBytes,大于继续压缩
            if(options == 10) {
                break; // 避免某些原图太差，导致的压缩不动
            }
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, out)
            options -= 10 // 每次都减少10
        }
        return out.toByteArray()
    }

}
