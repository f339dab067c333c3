/*
 * Receives WeChat Pay results through AppGlobals.wxApi and reports each one to
 * AppGlobals.payCallback, which is cleared after use. Only COMMAND_PAY_BY_WX responses are
 * handled; any other type returns without closing the activity. ERR_OK gives succ true. A user
 * cancel and ERR_COMM give succ false with a reason text. Any other error code reports nothing,
 * and the activity then finishes.
 */
package com.obrevan.hello.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.ui.AppGlobals
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.json.JSONObject

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val api = AppGlobals.wxApi
        api?.handleIntent(intent, this)
    }

    /**
     * setIntent keeps getIntent in step with the intent handed to the SDK.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        setIntent(intent)
        val api = AppGlobals.wxApi
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        Log.v(AppGlobals.logTag, "WXPayEntryActivity.onReq");
    }

    override fun onResp(resp: BaseResp?) {
        if (resp == null) {
            return
        }

        Log.v(AppGlobals.logTag, "WXPayEntryActivity.onResp errCode:" + resp.errCode + " errStr:" + resp.errStr)

        //微信支付跳转
        if (resp.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return
        }

        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                if (AppGlobals.payCallback != null) {
                    val res = JSONObject()
                    res.put("succ", true)
                    res.put("text", "")
                    AppGlobals.payCallback?.onResult(res)
                    AppGlobals.payCallback = null
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                if (AppGlobals.payCallback != null) {
                    // In this branch the first condition holds, so text is the cancel message.
                    val text = if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) "用户取消支付" else if (resp.errStr != null) resp.errStr else "未知原因"
                    val res = JSONObject()
                    res.put("succ", false)
                    res.put("text", text)
                    AppGlobals.payCallback?.onResult(res)
                    AppGlobals.payCallback = null
                }
            }
            BaseResp.ErrCode.ERR_COMM -> {
                if (AppGlobals.payCallback != null) {
                    // Here text is errStr when WeChat supplies one, and the unknown-reason message
                    // otherwise.
                    val text = if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) "用户取消支付" else if (resp.errStr != null) resp.errStr else "未知原因"
                    val res = JSONObject()
                    res.put("succ", false)
                    res.put("text", text)
                    AppGlobals.payCallback?.onResult(res)
                    AppGlobals.payCallback = null
                }
            }
        }

        // finish() runs after every COMMAND_PAY_BY_WX result, whether its error code matched a
        // branch or not.
        finish()
    }

}
