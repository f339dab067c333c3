/*
 * Checks what the main screen does with the app record held in AppGlobals.shareHandler: each test
 * sets the record (and sometimes the update config) before startMain(), then reads the newest
 * alert dialog, clicks its buttons and runs the main looper so the next dialog or finish happens.
 * Expiry is also checked by calling checkAppExpiry directly with different records. The update
 * test serves a real APK from a local server and follows it to the installer intent and the file
 * in the cache directory.
 */
package start

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.ui.AppGlobals
import app.ui.AppInfo
import app.ui.ImageUtils
import com.obrevan.hello.AndroidUpdatePlugin
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import testing.AppTest

/** Job 13: the app record's checks on the main screen (expiry, update offer and download, forced update). */
class AppRecordTest : AppTest() {
    /**
     * Seconds, the unit of the record's start and end times.
     */
    private val now = System.currentTimeMillis() / 1000
    private val expired = "你的应用已到期\n请联系开发商更新服务"

    /**
     * The default record is valid from a minute ago to a minute ahead, with no update offered; the
     * size is 3 * 1024 * 1024 bytes, shown as "3MB" in the offer.
     */
    private fun record(deleted: Boolean = false, disabled: Boolean = false, start: Long = now - 60, end: Long = now + 60,
                       version: String = "", url: String = "") =
        AppInfo(1, "sample-app-key", deleted, disabled, "pro", "apk", start, end, version, url, 3 * 1024 * 1024, "修复问题", "")

    /**
     * The newest alert shown in the test, which may be one from an earlier step.
     */
    private fun latest(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    private fun message(dialog: AlertDialog?) = dialog?.let { shadowOf(it).message?.toString() }
    /**
     * Clicks post their work to the main looper, so idling it lets the next dialog or the
     * activity's finish happen before the next assertion.
     */
    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search that returns the first ProgressBar under the view, or null.
     */
    private fun progressBar(view: View): ProgressBar? = when (view) {
        is ProgressBar -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { progressBar(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun disabledAppWarnsAndQuits() {
        // The record must be in place before startMain, since the main screen checks it while
        // starting.
        AppGlobals.shareHandler = record(disabled = true)
        val main = startMain()
        val warning = latest()!!
        assertEquals("你的应用已被禁用", message(warning))
        click(warning, DialogInterface.BUTTON_POSITIVE)
        val confirm = latest()!!
        assertEquals("确定要退出Sample App？", message(confirm))
        click(confirm, DialogInterface.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)
    }

    @Test
    fun expiryRules() {
        val main = startMain()
        // Returns the message of a dialog shown by this check only; if the latest dialog is still
        // the one from before, nothing new appeared and the result is null.
        fun check(info: AppInfo): String? {
            val before = latest()
            AppGlobals.shareHandler = info
            main.checkAppExpiry()
            return latest().takeIf { it !== before }?.let { message(it) }
        }
        // A record that is both deleted and disabled gets the deleted message.
        assertEquals("你的应用已被删除", check(record(deleted = true, disabled = true)))
        // Not yet started (start in the future) counts as expired, as does a window that has
        // ended.
        assertEquals(expired, check(record(start = now + 60, end = now + 120)))
        assertEquals(expired, check(record(start = now - 120, end = now - 60)))
        // A start of 0 is treated as expired even with an end ahead.
        assertEquals(expired, check(record(start = 0, end = now + 60)))
        assertEquals(null, check(record()))
    }

    @Test
    fun updateOfferDownloadsTheApkWithProgressAndHandsItToTheInstaller() {
        // 40000 bytes whose values run 0..255 and wrap, so a truncated or reordered download would
        // not match.
        val apk = ByteArray(40000) { it.toByte() }
        // The route path matches the file name in the record's URL; the file keeps that name in
        // the cache.
        val server = httpServer("/app-1.0.1.apk" to { _ -> apk })
        try {
            AppGlobals.shareHandler = record(version = "1.0.1", url = server.url + "/app-1.0.1.apk")
            val main = startMain()
            val offer = latest()!!
            assertEquals("检测到新版本1.0.1发布，大小3MB\n\n更新说明：\n修复问题", message(offer))
            // The offer can't be dismissed by back or outside touch, only by its buttons.
            assertFalse(shadowOf(offer).isCancelable)
            click(offer, DialogInterface.BUTTON_POSITIVE)

            var install: Intent? = null
            // started() drains the queue on each poll, so the intent once found is kept with ?:
            // instead of being lost on the next pass.
            assertTrue(idleUntil { install = started().firstOrNull { it.action == Intent.ACTION_VIEW } ?: install; install != null })
            assertEquals("application/vnd.android.package-archive", install!!.type)
            // The APK is handed to the installer through the app's FileProvider, not as a file
            // URI.
            assertEquals("ansaiwaimai.a.fileprovider", install!!.data!!.authority)
            assertArrayEquals(apk, File(main.cacheDir, "xupdate/app-1.0.1.apk").readBytes())

            // Exactly one progress dialog was shown; it reached 100 and is closed once the
            // download is done.
            val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().single()
            assertEquals(100, progressBar(progress.window!!.decorView)!!.progress)
            assertFalse(progress.isShowing)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun forcedUpdateQuitsOnCancelAndOnlyNewerVersionsAreOffered() {
        // A record version that is not newer than the app's own gives no offer at all.
        AppGlobals.shareHandler = record(version = "1.0.0")
        startMain()
        assertEquals(null, latest())

        AppGlobals.config = AppGlobals.config!!.copy(androidUpdate = AndroidUpdatePlugin(force = true))
        // Nothing listens on port 1, but the offer is cancelled before any download starts.
        AppGlobals.shareHandler = record(version = "1.0.1", url = "http://127.0.0.1:1/app.apk")
        val main = startMain()
        val offer = latest()!!
        assertTrue(message(offer)!!.endsWith("\n\n本次更新为强制更新"))
        // With force on, cancelling the offer leads to the quit confirmation instead of closing.
        click(offer, DialogInterface.BUTTON_NEGATIVE)
        val confirm = latest()!!
        assertEquals("确定要退出Sample App？", message(confirm))
        click(confirm, DialogInterface.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)

        // not forced: cancel just closes the offer
        AppGlobals.config = AppGlobals.config!!.copy(androidUpdate = AndroidUpdatePlugin(force = false))
        startMain()
        val plain = latest()!!
        click(plain, DialogInterface.BUTTON_NEGATIVE)
        // Without force, cancel opens no new dialog, so the latest alert is still the offer.
        assertSame(plain, latest())
    }

    @Test
    fun versionCompareIsNumericPartByPart() {
        // True only when the first version is strictly newer, comparing each dot-separated part as
        // a number: 10 beats 9, and "2" beats "1.9.9" on its first part.
        assertTrue(ImageUtils.compareVersions("1.0.1", "1.0.0"))
        assertTrue(ImageUtils.compareVersions("1.10.0", "1.9.9"))
        assertTrue(ImageUtils.compareVersions("2", "1.9.9"))
        assertFalse(ImageUtils.compareVersions("1.0.0", "1.0.0"))
        assertFalse(ImageUtils.compareVersions("0.9.10", "1.0.0"))
        assertFalse(ImageUtils.compareVersions("1.2.0", "1.10.0"))
    }
}
