/*
 * Exercises QQ share and QQ login as the page calls them through callBridge. It reads the answer
 * handed to the page through jsResult, plus any toast shown. Each test installs QQ without WeChat
 * and serves and starts the main screen before calling the bridge.
 */
package social

import app.ui.AppGlobals
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Job 11: QQ share and login through the QQ SDK (its stand-in answers), results to the page. */
class QqTest : SocialTest() {

    @Test
    fun shareToQqAndQzoneReportsToPage() {
        install(wechat = false); serve(); main()
        // The values 2 and 3 of to pick QQ and QZone; each must answer succ true and show the QQ
        // success toast.
        for (to in listOf(2, 3)) {
            callBridge("share", JSONObject().put("to", to).put("title", "T").put("link", "http://example.com/q"))
            assertEquals(true, jsResult()!!.getBoolean("succ"))
            assertEquals("QQ分享成功", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun loginGivesUserInfoToCallbackOrRedirectUrl() {
        install(wechat = false); serve(); main()
        // An empty object makes login answer the page with openid and userinfo. A string argument
        // is taken as a redirect URL, which is then loaded with openid and access_token appended
        // as query parameters.
        callBridge("qqLogin", JSONObject())
        val res = jsResult()!!
        assertEquals(true, res.getBoolean("succ"))
        assertEquals("openid-1000000000", res.getString("openid"))
        assertEquals("QQ user openid-1000000000", res.getJSONObject("userinfo").getString("nickname"))
        callBridge("qqLogin", "http://127.0.0.1/qqback")
        assertTrue(idleUntil { loadedUrl()?.startsWith("http://127.0.0.1/qqback?openid=openid-1000000000&access_token=token-1000000000") == true })
    }

    @Test
    fun shareWithoutQqPluginTellsPage() {
        install(wechat = false); serve(); main()
        // qqShare is removed after start, so share answers succ false with a text saying no
        // matching plugin is enabled.
        AppGlobals.config = AppGlobals.config!!.copy(qqShare = null)
        callBridge("share", JSONObject().put("to", 2))
        val res = jsResult()!!
        assertEquals(false, res.getBoolean("succ")); assertEquals("没有启用相关插件", res.getString("text"))
    }
}
