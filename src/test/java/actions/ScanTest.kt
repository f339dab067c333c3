/*
 * Covers the QR scan path: the main screen starts ScanActivity for a result, the scanner reports a
 * code, and MainActivity routes the code to the web view, an outside app, the text screen or
 * nowhere. scanSees plays the whole round trip: it runs the requested scanner, feeds its decoder
 * callback and hands the result back. result() skips the scanner and calls onActivityResult
 * directly. A page can also ask for a scan through the bridge and get the code back in its
 * JavaScript callback.
 */
package actions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui.AppGlobals
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.obrevan.hello.ScanActivity
import com.obrevan.hello.ShowTextActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ScanTest : OnMainScreen() {
    /** The camera's part: the scanner started by the app sees [code]; its result goes back to MainActivity. */
    private fun scanSees(code: String) {
        // started() then pops the next entry of the plain started list, so later checks in the
        // test do not meet the scanner launch there.
        val request = shadowOf(main).nextStartedActivityForResult
        started()
        assertEquals(ScanActivity::class.java.name, request.intent.component!!.className)
        assertEquals(AppGlobals.requestCodeScan, request.requestCode)
        // The permission is granted before setup() so the scanner is built with camera access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, request.intent).setup().get()
        val view = scan.findViewById<ZXingView>(ansaiwaimai.a.R.id.zxingview)!!
        // The decoder delegate is a private field, read by reflection and then called as if the
        // camera had decoded code.
        val delegate = QRCodeView::class.java.getDeclaredField("delegate").apply { isAccessible = true }.get(view)
        (delegate as QRCodeView.Delegate).onScanQRCodeSuccess(code)
        assertTrue(scan.isFinishing)
        // Hands the scanner's result code and intent to MainActivity as the answer to the original
        // request.
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
    }

    /**
     * Puts the code under "result", where the scanner's reply carries it, with RESULT_OK unless ok
     * says otherwise.
     */
    private fun result(code: String, ok: Int = Activity.RESULT_OK) =
        main.onActivityResult(AppGlobals.requestCodeScan, ok, Intent().putExtra("result", code))

    @Test
    fun scanFromTabBarOpensScannedLinkInApp() {
        open()
        tab(2)
        scanSees("https://example.com/scanned")
        assertEquals("https://example.com/scanned", shadowWeb.lastLoadedUrl)
    }

    @Test
    fun scannerTakesTheDefaultBarColoursWithoutAnAppBar() {
        // With the app bar disabled the scanner has no bar colours to follow and must fall back to
        // its default blue and white.
        AppGlobals.config = AppGlobals.config!!.let { it.copy(appBar = it.appBar!!.copy(enable = false)) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        assertEquals(0xFF1E88E5.toInt(), (scan.findViewById<Toolbar>(ansaiwaimai.a.R.id.toolbar)!!.background as ColorDrawable).color)
        assertEquals(Color.WHITE, scan.findViewById<TextView>(ansaiwaimai.a.R.id.toolbar_title)!!.currentTextColor)
    }

    @Test
    fun scanResultRouting() {
        open()
        // tel goes out as ACTION_VIEW, a superurl starts nothing, a weixin link goes to another
        // app, plain text opens the text screen, and a cancelled result does nothing, so homeUrl
        // stays loaded.
        result("tel:10086")
        assertEquals("tel:10086", started()!!.dataString)
        result("superurl://app/whatever")
        assertNull(started())
        result("weixin://dl/scan")
        val browser = started()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("weixin://dl/scan", browser.dataString)
        result("just some text")
        val text = started()!!
        assertEquals(ShowTextActivity::class.java.name, text.component!!.className)
        assertEquals("just some text", text.getStringExtra("info"))
        assertEquals("扫描结果", text.getStringExtra("title"))
        result("https://example.com/cancelled", Activity.RESULT_CANCELED)
        assertNull(started())
        assertEquals(AppGlobals.config!!.base.homeUrl, shadowWeb.lastLoadedUrl)
    }

    @Test
    fun scanForPageHandsResultToItsCallback() {
        open()
        // needResult asks for the code back and _dscbstub names the callback, so the reply runs as
        // cb7(...) in the page and nothing else starts.
        bridge("jsBridge.scan", """{"data":{"needResult":true},"_dscbstub":"cb7"}""")
        scanSees("plain-code-42")
        val script = shadowWeb.lastEvaluatedJavascript
        assertTrue(script, script.startsWith("cb7(") && script.contains("\"plain-code-42\""))
        assertNull(started())
    }
}
