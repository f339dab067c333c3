/*
 * Checks the share dialog opened by share, shareLink and shareImage actions: which options it
 * lists for the installed apps and the config, and what each option does with the item. Options
 * are picked by label through clickShareOption. The outcome is read from the intent sent to
 * WeChat, the toast, the clipboard, or the started VIEW or chooser intent. The in-app browser test
 * opens the same dialog from the browser's own menu, for its own page.
 */
package social

import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import ansaiwaimai.a.R
import app.ui.ActionType
import app.ui.AppGlobals
import app.ui.currentTab
import app.ui.dispatchAction
import com.obrevan.hello.ActionItem
import com.obrevan.ypwebview.InAppBrowserActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 6: the share dialog, its options and what each does for share / shareLink / shareImage items. */
class ShareTest : SocialTest() {

    /**
     * The copied link is stored as the clip item's URI rather than its text, so it is read back
     * through uri.
     */
    private fun clipboardText() =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).uri.toString()

    /**
     * The chooser wraps the actual send intent under EXTRA_INTENT, and this unwraps it.
     */
    private fun chooserTarget() = started { it.action == Intent.ACTION_CHOOSER }!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    @Test
    fun shareDialogOffersInstalledAppsAndEachOptionWorks() {
        install(); serve(); val main = main()
        val url = "http://example.com/a"
        // Each pick dispatches a fresh shareLink first, since each option is chosen from a newly
        // opened dialog.
        fun pick(option: String) { dispatchAction(main, ActionItem(ActionType.shareLink, url)); clickShareOption(option) }

        dispatchAction(main, ActionItem(ActionType.shareLink, url))
        // With both apps installed all seven options show: the two WeChat ones, then the two QQ
        // ones, then the three that need no other app.
        assertEquals(listOf("微信", "朋友圈", "QQ", "QQ空间", "浏览器打开", "复制链接", "更多"), shareOptions())
        pick("微信")
        val session = toWechat()!!
        // The scene extra tells chat from timeline, and the text object carries the link at its
        // end.
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
        assertTrue(session.getStringExtra("_wxtextobject_text")!!.endsWith(url))
        pick("朋友圈")
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, toWechat()!!.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
        pick("QQ")
        assertEquals("QQ分享成功", ShadowToast.getTextOfLatestToast())
        pick("浏览器打开")
        assertEquals(url, started { it.action == Intent.ACTION_VIEW }!!.dataString)
        pick("复制链接")
        assertEquals(url, clipboardText())
        pick("更多")
        assertTrue(chooserTarget().getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(url))
    }

    @Test
    fun shareOptionsFollowConfigAndInstalledApps() {
        serve(); val main = main()
        val item = ActionItem(ActionType.share)
        // The three options needing no other app are always offered. WeChat and QQ entries appear
        // only when the app is installed and its share plugin is in the config.
        val base = listOf("浏览器打开", "复制链接", "更多")
        dispatchAction(main, item)
        assertEquals(base, shareOptions())
        install(wechat = false)
        dispatchAction(main, item)
        assertEquals(listOf("QQ", "QQ空间") + base, shareOptions())
        install(qq = false)
        AppGlobals.config = AppGlobals.config!!.copy(wechatShare = null, qqShare = null)
        dispatchAction(main, item)
        assertEquals(base, shareOptions())
    }

    @Test
    fun inAppBrowserSharesItsOwnPage() {
        main()
        val intent = Intent(app, InAppBrowserActivity::class.java).putExtra("url", "https://docs.example.org/faq")
        val browser = Robolectric.buildActivity(InAppBrowserActivity::class.java, intent).setup().visible().get()
        shadowOf(browser).clickMenuItem(R.id.action_share)
        // The dialog's context wraps the browser activity, so the dialog is shown over the browser
        // rather than over MainActivity.
        assertSame(browser, (ShadowDialog.getLatestDialog().context as ContextWrapper).baseContext)
        clickShareOption("复制链接")
        assertEquals("https://docs.example.org/faq", clipboardText())
    }

    @Test
    fun eachItemTypeSharesItsOwnContent() {
        install(qq = false); serve(); val main = main()
        // A plain share item shares the current page URL.
        val page = currentTab()!!.url!!
        // the page: its URL copied and offered, and sent to WeChat as a web page
        dispatchAction(main, ActionItem(ActionType.share)); clickShareOption("复制链接")
        assertEquals(page, clipboardText())
        dispatchAction(main, ActionItem(ActionType.share)); clickShareOption("更多")
        assertTrue(chooserTarget().getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(page))
        // A link passed through the page bridge replaces the page URL as the content.
        callBridge("share", JSONObject().put("link", "https://shop.example.org/sale?src=app")); clickShareOption("复制链接")
        assertEquals("https://shop.example.org/sale?src=app", clipboardText())
        // Even with a title and imgUrl, a share item goes to WeChat as a web page of the page URL.
        dispatchAction(main, ActionItem(ActionType.share, title = "P", imgUrl = pngFile())); clickShareOption("微信")
        assertEquals(page, toWechat()!!.getStringExtra("_wxwebpageobject_webpageUrl"))
        // an image: sent to WeChat as an image, opened by its URL, handed to other apps as an image file
        val image = pngFile()
        dispatchAction(main, ActionItem(ActionType.shareImage, image)); clickShareOption("微信")
        assertNotNull(toWechat()!!.getByteArrayExtra("_wximageobject_imageData"))
        dispatchAction(main, ActionItem(ActionType.shareImage, image)); clickShareOption("浏览器打开")
        assertEquals(image, started { it.action == Intent.ACTION_VIEW }!!.dataString)
        dispatchAction(main, ActionItem(ActionType.shareImage, image)); clickShareOption("更多")
        val send = chooserTarget()
        assertEquals("image/*", send.type); assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM))
    }
}
