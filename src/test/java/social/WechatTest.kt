/*
 * Drives WeChat sharing, login, payment and mini-program launch end to end: each test calls a
 * bridge method as the page would, picks the request intent the SDK sent to WeChat out of the
 * started-activity queue, then plays WeChat's answer through the app's entry activities and reads
 * what reached the page's callback. The pack server comes from serve() or from answering(), which
 * re-points AppGlobals.config's serverUrl at a local HttpServer, so server answers change per
 * step. The order matters throughout: a reply is only delivered after toWechat() has seen the
 * request, and jsResult() reads the callback of the most recent bridge call.
 */
package social

import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import app.ui.AppGlobals
import com.obrevan.hello.share.WXEntryActivity
import com.obrevan.hello.share.WXPayEntryActivity
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.net.InetSocketAddress

/** Job 10: WeChat share, login, pay and mini program, WeChat's replies played through the entry activities. */
class WechatTest : SocialTest() {

    /**
     * Pauses the main screen, builds WXEntryActivity, hands it the response through onResp,
     * destroys it and resumes the main screen, so the page callback arrives the way it would after
     * returning from WeChat.
     */
    private fun wxReply(resp: BaseResp) = reply(WXEntryActivity::class.java) { it.onResp(resp) }
    /**
     * Same round trip through WXPayEntryActivity, which gets the payment responses.
     */
    private fun payReply(resp: BaseResp) = reply(WXPayEntryActivity::class.java) { it.onResp(resp) }
    /**
     * An order body for the pay bridge call; only the order id varies between tests, and the
     * server's answer is keyed on it (o1 comes back as "order o1 unpaid").
     */
    private fun order(id: String) = JSONObject().put("channel", 0).put("orderid", id).put("title", "Tea").put("amount", 100)

    @Test
    fun shareWebPageToSessionAndReport() {
        // Only WeChat is installed, so the share goes to WeChat; main() must run before callBridge
        // because the bridge lives on the current tab's web view.
        install(qq = false); serve(); main()
        // "to" 0 is expected to map to the session scene, checked below; the image is a real PNG
        // file URI so thumbnail loading succeeds.
        callBridge("share", JSONObject().put("to", 0).put("title", "T").put("link", "http://example.com/p").put("imgUrl", pngFile()))
        val req = toWechat()!!
        // The assertions read the SDK's own bundle keys, so they check what WeChat would receive
        // rather than the app's internal objects.
        assertEquals("http://example.com/p", req.getStringExtra("_wxwebpageobject_webpageUrl"))
        assertEquals("T", req.getStringExtra("_wxobject_title"))
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
        wxReply(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        // ERR_OK makes the page's callback get succ true.
        assertEquals(true, jsResult()!!.getBoolean("succ"))
        // WeChat could not send it: the page hears failure
        callBridge("share", JSONObject().put("to", 0).put("title", "T").put("link", "http://example.com/p"))
        // Waiting for this second request also drains it from the queue, so the reply below
        // answers a request that was actually sent.
        toWechat()
        wxReply(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_SENT_FAILED })
        assertEquals(false, jsResult()!!.getBoolean("succ"))
    }

    @Test
    fun shareWithoutImageSendsTheAppIconAsThumbnail() {
        install(qq = false); serve(); main()
        // No imgUrl here, and "to" 1 instead of 0; the test only requires that some non-empty
        // thumbnail bytes still go out.
        callBridge("share", JSONObject().put("to", 1).put("title", "Autumn menu").put("link", "https://shop.example.org/menu/autumn"))
        assertTrue(toWechat()!!.getByteArrayExtra("_wxobject_thumbdata")!!.isNotEmpty())
    }

    @Test
    fun wechatRepliesReachTheEntryActivities() {
        // WeChat's SDK addresses replies to <package>.wxapi.<class>, so the manifest must resolve
        // each such name to an alias whose targetActivity is the real class in the share package.
        for (entry in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            val reply = Intent().setClassName(app.packageName, app.packageName + ".wxapi." + entry.simpleName)
            // resolveActivity returns null when nothing matches, which fails here with a
            // NullPointerException rather than an assertion message.
            assertEquals(entry.name, app.packageManager.resolveActivity(reply, 0)!!.activityInfo.targetActivity)
        }
    }

    @Test
    fun loginThroughPackServerGivesUserRecordToPage() {
        install(qq = false); serve(); main()
        callBridge("wxLogin", JSONObject())
        // Login asks WeChat for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", toWechat()!!.getStringExtra("_wxapi_sendauth_req_scope"))
        // The code "c1" goes to the pack server, which the test expects to answer with a token and
        // nickname built from it ("token-c1", "user c1").
        wxReply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c1" })
        val res = jsResult()!!
        assertEquals(true, res.getBoolean("succ"))
        assertEquals("token-c1", res.getString("access_token"))
        assertEquals("user c1", res.getJSONObject("userinfo").getString("nickname"))
    }

    @Test
    fun loginResponseHandling() {
        install(qq = false); val server = serve(); main()
        // a redirect URL instead of a callback: the sign-in record goes to the page as query parameters
        callBridge("wxLogin", "http://127.0.0.1/back")
        wxReply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c2" })
        // The server call runs in the background, so the loaded URL is polled until it starts with
        // code=c2 and an openid.
        assertTrue(idleUntil { loadedUrl()?.startsWith("http://127.0.0.1/back?code=c2&openid=openid-") == true })
        assertTrue(loadedUrl()!!.contains("access_token=token-c2"))
        // the server refuses: the page hears failure
        val refusing = answering("/catalyst/pack/client/wxlogin", """{"return_code":"FAIL","return_msg":"no","access_token_resp":null,"user_info_resp":null}""")
        try {
            callBridge("wxLogin", JSONObject())
            wxReply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c3" })
            // return_code FAIL counts as failure even though HTTP status is 200.
            assertEquals(false, jsResult()!!.getBoolean("succ"))
        } finally { refusing.stop(0) }
        // the server answers with no JSON: the page hears failure
        val broken = answering("/catalyst/pack/client/wxlogin", "Internal Server Error")
        try {
            callBridge("wxLogin", JSONObject())
            wxReply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c5" })
            // A body that is not JSON also ends as succ false rather than an uncaught error.
            assertEquals(false, jsResult()!!.getBoolean("succ"))
        } finally { broken.stop(0) }
        // the user cancels in WeChat: the page hears failure
        callBridge("wxLogin", JSONObject())
        wxReply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals(false, jsResult()!!.getBoolean("succ"))
        // no app secret on the server: the code itself goes to the page
        AppGlobals.config = AppGlobals.config!!.let { it.copy(setting = it.setting.copy(wechatAppSecretExist = false)) }
        callBridge("wxLogin", JSONObject())
        wxReply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c4" })
        val res = jsResult()!!
        // With no secret the page gets the raw code and no openid, so no token exchange happened.
        assertEquals("c4", res.getString("code")); assertTrue(!res.has("openid"))
    }

    @Test
    fun payOrderUnpaidReportsFailure() {
        install(qq = false); serve(); main()
        // With serve()'s server, order o1 is answered as unpaid; the page hears the server's text
        // and WeChat is never asked.
        callBridge("pay", order("o1"))
        val res = jsResult()!!
        assertEquals(false, res.getBoolean("succ"))
        assertEquals("order o1 unpaid", res.getString("text"))
        // wait = false checks the started-activity queue once instead of waiting for a request.
        assertNull(toWechat(wait = false))
        // the server answers with no JSON: the page hears failure
        val broken = answering("/catalyst/pack/client/wxpay", "Internal Server Error")
        try {
            callBridge("pay", order("o4"))
            assertEquals(false, jsResult()!!.getBoolean("succ"))
        } finally { broken.stop(0) }
    }

    @Test
    fun paidOrderSendsPayReqAndReportsWechatResult() {
        // No serve(): the only server is the one answering below, which reports the order as
        // payable.
        install(qq = false); main()
        val paid = answering("/catalyst/pack/client/wxpay", """{"return_code":"SUCCESS","return_msg":"OK","prepayId":"wx-prepay-1",
            "appId":"wx0000000000000000","partnerId":"p1","nonceStr":"n1","packageValue":"Sign=WXPay","timestamp":"1600000000","sign":"s1"}""")
        try {
            callBridge("pay", order("o2"))
            val req = toWechat()!!
            assertEquals("wx-prepay-1", req.getStringExtra("_wxapi_payreq_prepayid"))
            assertEquals("p1", req.getStringExtra("_wxapi_payreq_partnerid"))
            payReply(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
            assertEquals(true, jsResult()!!.getBoolean("succ"))
            // User cancel gives the page a fixed message of the app's own; ERR_COMM passes
            // WeChat's errStr ("declined") through unchanged.
            for ((code, text) in listOf(BaseResp.ErrCode.ERR_USER_CANCEL to "用户取消支付", BaseResp.ErrCode.ERR_COMM to "declined")) {
                callBridge("pay", order("o3"))
                // Waits for the pay request before replying, and clears it from the queue for the
                // next round.
                toWechat()
                payReply(PayResp().apply { errCode = code; errStr = "declined" })
                val res = jsResult()!!
                assertEquals(false, res.getBoolean("succ")); assertEquals(text, res.getString("text"))
            }
        } finally { paid.stop(0) }
    }

    @Test
    fun miniProgramLaunchAndReply() {
        install(qq = false); serve(); main()
        // The SDK launches mini programs by querying WeChat's content provider under this
        // authority, so WechatProvider records that query.
        Robolectric.setupContentProvider(WechatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
        callBridge("wxLaunchMiniProgram", JSONObject().put("user_name", "gh_123").put("path", "pages/a").put("type", 1))
        assertEquals("/launchWXMiniprogram", WechatProvider.uri?.path)
        // The type arrives in the selection arguments as the string "1", not as a number.
        assertTrue(WechatProvider.args!!.containsAll(listOf("gh_123", "pages/a", "1")))
        wxReply(WXLaunchMiniProgram.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; extMsg = "hello" })
        // WeChat's extMsg reaches the page as ext_msg.
        assertEquals("hello", jsResult()!!.getString("ext_msg"))
    }

    /** A server answering [path] with [json], the app's server URL pointed at it; a test's own pack server. */
    private fun answering(path: String, json: String): HttpServer {
        // Port 0 lets the system pick a free port; the real one is read back from server.address
        // when the config is re-pointed.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext(path) { ex ->
            ex.requestBody.readBytes()
            val bytes = json.toByteArray()
            // The Content-Length is the byte count, not the character count of the JSON.
            ex.responseHeaders.set("Content-Type", "application/json"); ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        val config = AppGlobals.config!!
        // The config change is not undone when the server stops; the next answering() call or the
        // test's end replaces it.
        AppGlobals.config = config.copy(base = config.base.copy(serverUrl = "http://127.0.0.1:" + server.address.port))
        return server
    }
}

/** WeChat's SDK provider, as the installed WeChat offers it: records the mini-program launch it is asked for. */
class WechatProvider : android.content.ContentProvider() {
    /**
     * Static fields because Robolectric creates the provider instance itself; the test reads what
     * the last query saw from here.
     */
    companion object { var uri: Uri? = null; var args: List<String>? = null }
    override fun onCreate() = true
    /**
     * Keeps the URI and the selection arguments, then answers with an empty one-column cursor.
     */
    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
        uri = u; args = a?.toList(); return MatrixCursor(arrayOf("_id"))
    }
    /**
     * The other provider operations are unused by the launch and do nothing.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: android.content.ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: android.content.ContentValues?, s: String?, a: Array<out String>?) = 0
}
