/*
 * Receives the asynchronous reply to the login-code request sent by WXEntryActivity.sendLoginCode
 * and hands the outcome back to that activity on the UI thread. A network failure and an
 * unparseable body both arrive as a null response object. Only a reply with a body dispatches
 * anything.
 */
package com.obrevan.hello.share

import android.util.Log
import app.ui.AppGlobals
import com.obrevan.hello.PackClientWxLoginResponse
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class LoginCallback(
    private val activity: WXEntryActivity,
    private val url: String,
    private val code: String
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.v(AppGlobals.logTag, "$url failed $e");
        activity.runOnUiThread { WXEntryActivity.dispatchLoginResult(activity, code, null) }
    }

    override fun onResponse(call: Call, response: Response) {
        // Any readable body is parsed whatever its HTTP status. A body that Moshi cannot map to
        // PackClientWxLoginResponse becomes null.
        response.body()?.string()?.let {
            val resp = try {
                AppGlobals.moshi
                    .adapter(PackClientWxLoginResponse::class.java)
                    .fromJson(it)
            } catch (e: Exception) {
                null
            }

            activity.runOnUiThread { WXEntryActivity.dispatchLoginResult(activity, code, resp) }
        }
    }
}
