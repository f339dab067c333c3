/*
 * Receives WeChat OpenSDK results for message sharing, mini-program launches and authorization
 * login. Each result becomes a JSON object for the matching callback stored in AppGlobals, and
 * that callback is cleared so it fires once. onCreate and onNewIntent hand the intent to
 * AppGlobals.wxApi, which calls back into onResp. A login code goes one of two ways. It goes
 * straight to handleLoginResult, or, when the config says an app secret exists, it first goes
 * through sendLoginCode to the server and returns through LoginCallback. When no login callback is
 * waiting, login data is instead passed as query parameters of AppGlobals.wxLoginUrl, opened in
 * the app.
 */
package com.obrevan.hello.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import app.ui.ActionType
import app.ui.AppGlobals
import app.ui.dispatchAction
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.obrevan.hello.ActionItem
import com.obrevan.hello.PackClientWxLoginRequest
import com.obrevan.hello.PackClientWxLoginResponse
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (AppGlobals.wxApi != null)
            AppGlobals.wxApi!!.handleIntent(intent, this)

        super.onCreate(savedInstanceState)
    }

    /**
     * setIntent makes later getIntent calls return the new intent before the intent is handed to
     * the SDK.
     */
    override fun onNewIntent(intent: Intent?) {
        setIntent(intent)
        if (AppGlobals.wxApi != null)
            AppGlobals.wxApi!!.handleIntent(intent, this)

        super.onNewIntent(intent)
    }

    override fun onReq(baseReq: BaseReq?) {
        // Unused.
    }

    /**
     * Exchanges the authorization code through the server's wxlogin endpoint. It posts JSON with
     * the app key, the fixed client type "apk" and the code, using a new OkHttpClient with 5s
     * connect, 2s write and 3s read timeouts. enqueue returns at once, and onResp then calls
     * finish(). The reply reaches handleLoginResult later through LoginCallback, which keeps a
     * reference to this activity.
     */
    fun sendLoginCode(code: String) {
        val url = "${AppGlobals.config!!.base.serverUrl}/catalyst/pack/client/wxlogin"
        val req = PackClientWxLoginRequest(AppGlobals.config!!.base.appKey, "apk", code)
        val jsonAdapter = AppGlobals.moshi.adapter(PackClientWxLoginRequest::class.java)
        val bodyJson = jsonAdapter.toJson(req)
        val mediaType = MediaType.get("application/json; charset=utf-8")
        val body = RequestBody.create(mediaType, bodyJson)
        val request = Request.Builder().url(url).post(body).build()

        val client = OkHttpClient.Builder()
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .connectTimeout(5, TimeUnit.SECONDS)
            .build()
        client.newCall(request).enqueue(LoginCallback(this, url, code))
    }

    /**
     * Reports a login outcome in one of three cases. With a code and no app secret configured,
     * only the code is reported, as a success. A server response with returnCode SUCCESS, both
     * sub-responses present and no errcode in either is a success with token and user fields.
     * Anything else is a failure, including the (null, null) call made for a failed or cancelled
     * authorization. Each case prefers AppGlobals.loginCallback and clears it after one use.
     * Success cases fall back to opening wxLoginUrl; a failure with no callback does nothing.
     */
    fun handleLoginResult(code: String?, resp: PackClientWxLoginResponse?) {
        if (code != null && !AppGlobals.config!!.setting.wechatAppSecretExist) {
            if (AppGlobals.loginCallback != null) {
                val res = JSONObject()
                res.put("succ", true)
                res.put("code", code)
                AppGlobals.loginCallback?.onResult(res)
                AppGlobals.loginCallback = null
            } else {
                if (AppGlobals.wxLoginUrl != null) {
                    // URLEncoder uses form encoding, so for example the code "a/b c" is appended
                    // to wxLoginUrl as ?code=a%2Fb+c.
                    val link = "${AppGlobals.wxLoginUrl!!}?code=${URLEncoder.encode(code, "UTF-8")}"
                    dispatchAction(null, ActionItem(ActionType.openInApp, link))
                }
            }
            return;
        }

        if (resp != null && resp.returnCode == "SUCCESS" && resp.accessTokenResp != null && resp.userInfoResp != null &&
            resp.accessTokenResp.errcode == null && resp.userInfoResp.errcode == null) {
            // userinfo is built once and used twice: as a nested object in the callback result,
            // and as JSON text in the fallback link.
            val userinfo = JSONObject()
            userinfo.put("nickname", resp.userInfoResp.nickname)
            userinfo.put("sex", resp.userInfoResp.sex)
            userinfo.put("province", resp.userInfoResp.province)
            userinfo.put("city", resp.userInfoResp.city)
            userinfo.put("country", resp.userInfoResp.country)
            userinfo.put("headimgurl", resp.userInfoResp.headimgurl)
            userinfo.put("privilege", resp.userInfoResp.privilege)

            if (AppGlobals.loginCallback != null) {
                val res = JSONObject()
                res.put("succ", true)
                res.put("code", code)
                res.put("openid", resp.accessTokenResp.openid)
                res.put("access_token", resp.accessTokenResp.accessToken)
                res.put("refresh_token", resp.accessTokenResp.refreshToken)
                res.put("expires_in", resp.accessTokenResp.expiresIn)
                res.put("scope", resp.accessTokenResp.scope)
                res.put("unionid", resp.accessTokenResp.unionid)
                res.put("userinfo", userinfo)
                AppGlobals.loginCallback?.onResult(res)
                AppGlobals.loginCallback = null
            } else {
                if (AppGlobals.wxLoginUrl != null) {
                    val userinfoText = userinfo.toString()
                    // Each token field and the serialized userinfo are URL-encoded before they are
                    // appended; expires_in is appended as the text of its number.
                    val link = "${AppGlobals.wxLoginUrl!!}?code=${code}&openid=${URLEncoder.encode(
                        resp.accessTokenResp.openid,
                        "UTF-8"
                    )}&access_token=${URLEncoder.encode(
                        resp.accessTokenResp.accessToken,
                        "UTF-8"
                    )}&refresh_token=${URLEncoder.encode(
                        resp.accessTokenResp.refreshToken,
                        "UTF-8"
                    )}&expires_in=${resp.accessTokenResp.expiresIn.toString()}&scope=${URLEncoder.encode(
                        resp.accessTokenResp.scope,
                        "UTF-8"
                    )}&unionid=${URLEncoder.encode(
                        resp.accessTokenResp.unionid,
                        "UTF-8"
                    )}&userinfo=${URLEncoder.encode(
                        userinfoText,
                        "UTF-8"
                    )}"
                    dispatchAction(null, ActionItem(ActionType.openInApp, link))
                }
            }
        } else {
            if (AppGlobals.loginCallback != null) {
                val res = JSONObject()
                res.put("succ", false)
                AppGlobals.loginCallback?.onResult(res)
                AppGlobals.loginCallback = null
            }
        }
    }

    /**
     * Routes a WeChat response by outcome and command type, then finishes the activity. Any non-OK
     * errCode, cancellation included, reports failure to the matching callback. Types not listed
     * are ignored apart from the call to finish(). A null resp matches neither branch, so nothing
     * is reported and finish() is not called.
     */
    override fun onResp(resp: BaseResp?) {
        Log.v(AppGlobals.logTag, "wxapi onResp")

        if (resp?.errCode != null && resp.errCode != BaseResp.ErrCode.ERR_OK) {
            when (resp.type) {
                // message share
                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                    if (AppGlobals.shareCallback != null) {
                        val res = JSONObject()
                        res.put("succ", false)
                        res.put("text", "微信分享失败或取消了分享")
                        AppGlobals.shareCallback?.onResult(res)
                        AppGlobals.shareCallback = null
                    }
                }
                // auth login
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    // For login, the failure is reported through handleLoginResult(null, null),
                    // which lands in that method's failure branch.
                    this.handleLoginResult(null, null)
                }
                // mini program launch
                ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> {
                    if (AppGlobals.miniProgramCallback != null) {
                        val res = JSONObject()
                        res.put("succ", false)
                        res.put("text", "拉起小程序失败或被取消")
                        AppGlobals.miniProgramCallback?.onResult(res)
                        AppGlobals.miniProgramCallback = null
                    }
                }
            }

            finish()
        } else if (resp?.errCode != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            when (resp.type) {
                // message share
                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                    if (AppGlobals.shareCallback != null) {
                        val res = JSONObject()
                        res.put("succ", true)
                        res.put("text", "")
                        AppGlobals.shareCallback?.onResult(res)
                        AppGlobals.shareCallback = null
                    }

                    // The success toast is shown whether or not a share callback was waiting.
                    Toast.makeText(this, "微信分享成功", Toast.LENGTH_SHORT).show()
                }
                // mini program launch
                ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> {
                    if (AppGlobals.miniProgramCallback != null) {
                        // The cast relies on a COMMAND_LAUNCH_WX_MINIPROGRAM response being a
                        // WXLaunchMiniProgram.Resp. Its extMsg is passed on unchanged as ext_msg.
                        val extmsg = (resp as WXLaunchMiniProgram.Resp).extMsg
                        val res = JSONObject()
                        res.put("succ", true)
                        res.put("ext_msg", extmsg)
                        AppGlobals.miniProgramCallback?.onResult(res)
                        AppGlobals.miniProgramCallback = null;
                    }
                }
                // auth login
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    val code = (resp as SendAuth.Resp).code;
                    // With no app secret, the code is reported as it is. With one, the code is
                    // first exchanged on the server, and the reply arrives after the finish() call
                    // below.
                    if (!AppGlobals.config!!.setting.wechatAppSecretExist) {
                        this.handleLoginResult(code, null)
                    } else {
                        this.sendLoginCode(code)
                    }
                }
            }
            finish()
        }
    }

    companion object {
        /**
         * Called by LoginCallback on the UI thread to reach this instance's handleLoginResult.
         */
        fun dispatchLoginResult(activity: WXEntryActivity, code: String?, resp: PackClientWxLoginResponse?) {
            activity.handleLoginResult(code, resp)
        }
    }
}
