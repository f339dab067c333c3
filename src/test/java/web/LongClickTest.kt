/*
 * Drives the long-press action sheet: SheetTest sets the shadow web view's hit-test result, then
 * calls LongClickHandler on it as the system web view would. Its helpers read the titles of the
 * latest sheet dialog's list, click an item by title, and lay out the share dialog's list so its
 * items exist to tap. LongClickTest checks which items links and images get, what each item does,
 * how the config removes items, and QR recognition on a served image. Each step opens a fresh
 * sheet with another long press before it picks an item.
 */
package web

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ansaiwaimai.a.R
import app.ui.AppGlobals
import app.ui.LongClickActionItem
import app.ui.LongClickActionType
import app.ui.RefererHeaders
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lxj.xpopup.core.ImageViewerPopupView
import com.obrevan.hello.LongClickPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import android.webkit.WebView.HitTestResult
import com.obrevan.ypwebview.LongClickHandler

/** Long press in the page as the platform hands it: the web view's hit-test result, then its long-click handler
 *  (the system web view keeps the listener YPWebView sets in its provider, which Robolectric does not have). */
abstract class SheetTest : WebTest() {
    /**
     * Returns the handler's answer: true for link and image presses, false for UNKNOWN_TYPE.
     */
    fun longPress(type: Int, extra: String): Boolean {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra))
        return LongClickHandler(web).onLongClick(web)
    }

    /**
     * The list of the latest dialog; it throws if that dialog has no sheet list.
     */
    private fun sheetList(): ListView = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.sheet_list)!!

    /** The item titles of the action sheet shown last. */
    fun sheetItems(): List<String> {
        val list = sheetList()
        // Each row is built through the adapter with no reused view, and its action_desc text is
        // read.
        return (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.action_desc)!!.text.toString()
        }
    }

    fun pick(title: String) {
        val list = sheetList()
        // The assertion fails with the title as its message when the sheet has no such item.
        list.performItemClick(null, sheetItems().indexOf(title).also { assertTrue(title, it >= 0) }, 0)
    }

    /** Taps an option of the share dialog shown last. */
    fun pickShare(name: String) {
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val rv = dialog.findViewById<RecyclerView>(R.id.share_list)!!
        // The RecyclerView makes no child views until it is measured and laid out; 1080 wide
        // exactly and up to 1920 high.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 1920)
        val item = (0 until rv.childCount).map { rv.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.share_type_name)!!.text == name }
        // The tap goes to the icon, not the row.
        item.findViewById<View>(R.id.share_icon)!!.performClick()
    }
}

class LongClickTest : SheetTest() {

    @Test
    fun longPressShowsTheSheetAndEachItemDoesItsWork() {
        open()
        val link = "http://127.0.0.1:1/link"
        assertTrue(longPress(HitTestResult.SRC_ANCHOR_TYPE, link))
        // A link gets three items, in this order.
        assertEquals(listOf("在浏览器中打开", "复制网址", "分享网页链接"), sheetItems())
        startedIntents(main)
        pick("在浏览器中打开")
        val view = startedIntents(main).single()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(link, view.dataString)

        longPress(HitTestResult.SRC_ANCHOR_TYPE, link)
        pick("复制网址")
        assertEquals(link, clipText())
        // The copied link is also what the bridge's clipboard read returns.
        assertEquals(link, call("jsBridge.getClipboardText").getString("data"))
        assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast())

        longPress(HitTestResult.SRC_ANCHOR_TYPE, link)
        pick("分享网页链接")
        assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog)

        val image = "http://127.0.0.1:1/a.png"
        assertTrue(longPress(HitTestResult.IMAGE_TYPE, image))
        // An image gets five items, in this order.
        assertEquals(listOf("保存到相册", "复制图片地址", "查看大图", "分享图片", "识别二维码"), sheetItems())
        pick("复制图片地址")
        assertEquals(image, clipText())

        longPress(HitTestResult.IMAGE_TYPE, image)
        pick("查看大图")
        // The image viewer popup is the first child of the dialog's content view.
        val viewer = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) }
        assertTrue(viewer is ImageViewerPopupView)
        assertEquals(image, (viewer as ImageViewerPopupView).url)

        longPress(HitTestResult.IMAGE_TYPE, image)
        pick("分享图片")
        assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog)
    }

    @Test
    fun recogniseQrCodeInTheImageOpensItsLink() {
        open()
        val image = serveImage(qrPng("http://127.0.0.1:1/from-qr"))
        longPress(HitTestResult.IMAGE_TYPE, image)
        pick("识别二维码")
        // The QR text is a URL, so recognising it loads that URL in the web view.
        assertTrue(idleUntil { shadowOf(web).lastLoadedUrl == "http://127.0.0.1:1/from-qr" })
        // an image on another server is asked of that server, with the page as referer
        val headers = RefererHeaders(LongClickActionItem(LongClickActionType.imageRecognizeQrCode, "识别二维码", null,
            "http://img.example.net/a.png", "http://shop.example.org/p")).headers
        assertEquals(mapOf("Host" to "img.example.net", "Referer" to "http://shop.example.org/p"), headers)
    }

    @Test
    fun sheetItemsFollowTheConfig() {
        // Turning off three items removes copy from the link sheet, and view-large and share from
        // the image sheet.
        AppGlobals.config = AppGlobals.config!!.copy(longClick = LongClickPlugin(linkCopyUrl = false, imageViewBig = false, imageShare = false))
        open()
        longPress(HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:1/link")
        assertEquals(listOf("在浏览器中打开", "分享网页链接"), sheetItems())
        longPress(HitTestResult.IMAGE_TYPE, "http://127.0.0.1:1/a.png")
        assertEquals(listOf("保存到相册", "复制图片地址", "识别二维码"), sheetItems())

        // neither link nor image: no sheet
        val last: Dialog = ShadowDialog.getLatestDialog()
        // Neither link nor image: the press is refused and the latest dialog stays the same
        // instance.
        assertFalse(longPress(HitTestResult.UNKNOWN_TYPE, ""))
        assertSame(last, ShadowDialog.getLatestDialog())

        // no longClick plugin: the press is taken but no sheet shows
        AppGlobals.config = AppGlobals.config!!.copy(longClick = null)
        // The result is not checked; only the absence of a new dialog is.
        longPress(HitTestResult.IMAGE_TYPE, "http://127.0.0.1:1/a.png")
        assertSame(last, ShadowDialog.getLatestDialog())
    }

    @Test
    fun qrCodeNotFoundSaysSo() {
        open()
        // A blank image holds no QR code, so the toast shows and the loaded URL stays put.
        val image = serveImage(blankPng())
        longPress(HitTestResult.IMAGE_TYPE, image)
        val before = shadowOf(web).lastLoadedUrl
        pick("识别二维码")
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "无法识别出二维码" })
        assertEquals(before, shadowOf(web).lastLoadedUrl)
    }

    private fun blankPng(): ByteArray {
        // A new TYPE_INT_RGB image starts with every pixel 0, so this is 50 by 50 of plain black.
        val image = java.awt.image.BufferedImage(50, 50, java.awt.image.BufferedImage.TYPE_INT_RGB)
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }
}
