/*
 * Long-presses a served image, saves it to the gallery and then shares it, all through the action
 * sheet helpers of SheetTest. The image is a real PNG served over loopback, so the app downloads
 * it in the background, and each step waits on the main looper for its toast or intent. The test
 * then checks the saved JPEG under the public Pictures folder, and the chooser wrapping an
 * ACTION_SEND whose stream URI points at a copy in app-specific storage.
 */
package web

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.WebView.HitTestResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import org.robolectric.shadows.ShadowEnvironment

class ImageTest : SheetTest() {

    @Test
    fun saveAnImageToTheGalleryThenShareIt() {
        // Without this grant the save step would not write to shared storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // as on a device, the public Pictures folder lies inside external storage (Robolectric puts them apart)
        val storage = Files.createTempDirectory("storage")
        // Both directories point at one temporary folder, so Pictures sits inside external
        // storage.
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        open()
        // The QR content does not matter here; it only gives a valid PNG to download.
        val image = serveImage(qrPng("picture"))
        longPress(HitTestResult.IMAGE_TYPE, image)
        pick("保存到相册")
        // Download and save run in the background; the toast text marks the end, within the 10 s
        // deadline.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "图片已成功保存到相册" })
        val gallery = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SampleApp")
        // Exactly one file, named .jpg and not empty, under Pictures/SampleApp.
        assertTrue(gallery.listFiles()!!.single().let { it.name.endsWith(".jpg") && it.length() > 0 })

        // Drains earlier starts so the loop below sees only the chooser.
        startedIntents(main)
        longPress(HitTestResult.IMAGE_TYPE, image)
        pick("分享图片")
        pickShare("更多")
        var chooser: Intent? = null
        // The chooser is started only after the image is fetched, so the test polls for it.
        assertTrue(idleUntil { chooser = shadowOf(main).nextStartedActivity; chooser != null })
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream URI comes from the FileProvider with this authority, whose roots AppTest
        // clears before each test.
        assertEquals("ansaiwaimai.a.fileprovider", stream.authority)
        // The shared copy lies under app-specific external Pictures/SampleApp, named by the URI's
        // last path segment.
        val shared = File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SampleApp/" + stream.lastPathSegment)
        assertTrue(shared.length() > 0)
    }
}
