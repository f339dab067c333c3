/*
 * Exposes native functions to page JavaScript through an interface object whose methods the page
 * calls by name; JavascriptInterface calls do not arrive on the UI thread. Most methods first
 * check for a feature entry in AppGlobals.config, and return or cancel the callback when it is
 * absent. Many also require the current activity to be MainActivity. Callbacks for results that
 * arrive later are parked in AppGlobals slots (payCallback, loginCallback, qqLoginCallback,
 * miniProgramCallback) before the request is sent, and cleared again when building the request
 * fails. Opening URLs and sharing are posted to the UI thread.
 */
package com.obrevan.hello

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.annotation.Keep
import app.webview.ResultCallback
import app.ui.ActionType
import app.ui.AppGlobals
import app.ui.confirmQuit
import app.ui.dispatchAction
import app.ui.startScan
import app.share.isWxInstalled
import app.share.launchMiniProgram
import app.share.loginQq
import app.share.requestWxPayOrder
import app.share.sendAuthRequest
import app.share.sendPayRequest
import com.qw.soul.permission.SoulPermission
import org.json.JSONArray
import org.json.JSONObject

@Keep
class JsBridge {

    /**
     * Reports scheme and version values; config is dereferenced with !!, so it must be loaded
     * before the page calls this.
     */
    @JavascriptInterface
    fun appInfo(data: Any?): JSONObject {
        val json = JSONObject()
        json.put("kernelName", AppGlobals.scheme)
        json.put("kernelVersion", AppGlobals.versionName)
        json.put("appVersion", AppGlobals.config!!.base.version)
        json.put("appBuild", AppGlobals.config!!.base.build)
        return json
    }

    /**
     * The argument is ignored; clearing is done by dispatching a clearCache action with a null
     * first argument.
     */
    @JavascriptInterface
    fun clearCache(args: Any) {
        dispatchAction(null, ActionItem(ActionType.clearCache))
    }

    /**
     * The callback is cancelled at once when there is no contact config or the current activity is
     * not MainActivity. Otherwise the permission check decides, and ContactsAllPermissionListener
     * either reads all contacts or cancels.
     */
    @JavascriptInterface
    fun contactAll(data: Any?, callback: ResultCallback<JSONArray>?) {
        AppGlobals.config?.contact ?: run {
            callback?.cancel()
            return
        }

        val activity = MainApplication.activity()
        when (activity) {
            is MainActivity -> {
                // 通讯录
                SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.READ_CONTACTS, ContactsAllPermissionListener(activity, callback))
            }
            else -> {
                callback?.cancel()
            }
        }
    }

    /**
     * Same gating as contactAll, but a granted permission leads to the single-contact picker in
     * ContactOnePermissionListener.
     */
    @JavascriptInterface
    fun contactOne(data: Any?, callback: ResultCallback<JSONObject>?) {
        AppGlobals.config?.contact ?: run {
            callback?.cancel()
            return
        }

        val activity = MainApplication.activity()
        when (activity) {
            is MainActivity -> {
                // 通讯录
                SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.READ_CONTACTS, ContactOnePermissionListener(activity, callback))
            }
            else -> {
                callback?.cancel()
            }
        }
    }

    /**
     * Delegates to confirmQuit with false; data is ignored.
     */
    @JavascriptInterface
    fun exit(data: Any?) {
        confirmQuit(false)
    }

    /**
     * Returns null when clipboard support is disabled, the service is unavailable, or the clip is
     * empty.
     */
    @JavascriptInterface
    fun getClipboardText(data: Any?): String? {
        AppGlobals.config?.clipboard ?: run {
            return null
        }

        val context = MainApplication.applicationContext()
        val service = context?.getSystemService(Context.CLIPBOARD_SERVICE)
        if (service is ClipboardManager) {
            val clipData = service.primaryClip
            // This parses as (itemCount ?: 0) > 0, so a null clip counts as empty and the !! below
            // cannot fail.
            if (clipData?.itemCount ?: 0 > 0) {
                val item: ClipData.Item = clipData!!.getItemAt(0)
                // coerceToText turns non-text clips, such as URIs or intents, into text using the
                // context.
                return item.coerceToText(context).toString()
            }
        }
        return null
    }

    /**
     * Non-object data and a current activity that is not MainActivity are ignored. A missing or
     * mistyped method or url key throws inside the try, and the request is dropped silently.
     */
    @JavascriptInterface
    fun open(data: Any?) {
        if (data !is JSONObject) {
            return
        }

        val activity = MainApplication.activity()
        when (activity) {
            is MainActivity -> {
                try {
                    val method = data.getInt("method")
                    val url = data.getString("url")
                    // Posted to the UI thread, where OpenUrlRunnable maps method 1 to in-app
                    // opening and 2 to browser opening.
                    activity.runOnUiThread(OpenUrlRunnable(method, url))
                } catch (exception: Exception) {
                }
            }
            else -> {
                return
            }
        }
    }

    /**
     * Needs an object with channel, orderid, title and amount. For channel 0 with the wechatPay
     * config present, the callback is parked in payCallback before requestWxPayOrder sends the
     * order.
     */
    @JavascriptInterface
    fun pay(data: Any?, callback: ResultCallback<JSONObject>?) {
            if (data !is JSONObject) return

        val activity = MainApplication.activity()
        when (activity) {
            is MainActivity -> {
                try {
                    val channel = data.getInt("channel")
                    val outTradeNo = data.getString("orderid")
                    val productName = data.getString("title")
                    val amount = data.getLong("amount")
                    when (channel) {
                        0 -> {
                            // 微信支付
                            AppGlobals.config?.wechatPay ?: run {
                                return
                            }
                            AppGlobals.payCallback = callback
                            requestWxPayOrder(activity, outTradeNo, productName, amount)
                        }
                        1 -> {
                            // 支付宝支付
                            AppGlobals.config?.aliPay ?: run {
                                return
                            }
                        }
                        else -> {
                            return
                        }
                    }
                } catch (exception: Exception) {
                    // A JSON key that is missing or has the wrong type lands here. The slot is
                    // cleared and the page receives {succ:false, text:<exception>}, unless there
                    // is no callback.
                    AppGlobals.payCallback = null
                    val result = callback ?: return
                    val json = JSONObject()
                    json.put("succ", false)
                    json.put("text", exception.toString())
                    result.resolve(json)
                }
            }
            else -> {
                return
            }
        }
    }

    /**
     * Works in two modes. A String argument is stored as deviceId and no callback is kept. Any
     * other argument requires a callback, which is parked in qqLoginCallback while deviceId is
     * cleared. loginQq runs in both modes.
     */
    @JavascriptInterface
    fun qqLogin(data: Any?, callback: ResultCallback<JSONObject>?) {
        AppGlobals.config?.qqLogin ?: run {
            return
        }

        val activity = MainApplication.activity()
        when (activity) {
            is MainActivity -> {
                when (data) {
                    is String -> {
                        AppGlobals.deviceId = data
                        AppGlobals.qqLoginCallback = null
                    }
                    else -> {
                        // With neither a String argument nor a callback, the method returns before
                        // loginQq is called.
                        val result = callback ?: return
                        AppGlobals.qqLoginCallback = callback
                        AppGlobals.deviceId = null
                    }
                }
                loginQq(activity)
            }
            else -> {
                return
            }
        }
    }

    /**
     * A result callback reaches startScan only when data is an object with needResult set to true;
     * every other shape starts a scan with no callback. When scanning is disabled, the callback is
     * cancelled instead.
     */
    @JavascriptInterface
    fun scan(data: Any?, callback: ResultCallback<String>?) {
        AppGlobals.config?.scan ?: run {
            callback?.cancel()
            return
        }

        when (data) {
            is JSONObject -> {
                when (data.has("needResult")) {
                    true -> {
                        when (data.getBoolean("needResult")) {
                            true -> {
                                when (callback) {
                                    is ResultCallback -> {
                                        startScan(null, callback)
                                    }
                                    else -> {
                                        startScan(null, null)
                                    }
                                }
                            }
                            else -> {
                                startScan(null, null)
                            }
                        }
                    }
                    else -> {
                        startScan(null, null)
                    }
                }
            }
            else -> {
                startScan(null, null)
            }
        }
    }

    /**
     * Only String data is copied, as a plain-text clip with a null label; other types, and a
     * disabled clipboard config, are ignored.
     */
    @JavascriptInterface
    fun setClipboardText(data: Any?) {
        AppGlobals.config?.clipboard ?: run {
            return
        }

        when (data) {
            is String -> {
                val context = MainApplication.applicationContext()
                val service = context?.getSystemService(Context.CLIPBOARD_SERVICE)
                val clipData = ClipData.newPlainText(null, data.toString())
                if (service is ClipboardManager) {
                    service.setPrimaryClip(clipData)
                }
            }
        }
    }

    /**
     * There is no config check here; ShareRunnable checks the config for each target on the UI
     * thread and reports failure through the callback.
     */
    @JavascriptInterface
    fun share(data: Any?, callback: ResultCallback<JSONObject>?) {
        val activity = MainApplication.activity()
        when (activity) {
            is MainActivity -> {
                activity.runOnUiThread(ShareRunnable(callback, data, activity))
            }
            else -> {
                return
            }
        }
    }

    /**
     * Uses AppGlobals.mainActivity rather than MainApplication.activity(), and shows only String
     * data, as a short toast.
     */
    @JavascriptInterface
    fun toast(data: Any?) {
        AppGlobals.mainActivity ?: run {
            return
        }

        when (data) {
            is String -> {
                val activity = AppGlobals.mainActivity
                when (activity) {
                    is Activity -> {
                        val toast = Toast.makeText(activity, data, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                    else -> {
                    }
                }
            }
            else -> {
                return
            }
        }
    }

    /**
     * Vibrates for 200 ms: API 26 (O) and above use a one-shot VibrationEffect at default
     * amplitude, and older versions use the duration overload. Nothing happens when mainActivity
     * is null.
     */
    @JavascriptInterface
    fun vibrate(data: Any?) {
        val service = AppGlobals.mainActivity?.getSystemService(Context.VIBRATOR_SERVICE)
        when (service) {
            is Vibrator -> {
                when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    true -> {
                        val vibrationEffect = VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE)
                        service.vibrate(vibrationEffect)
                    }
                    else -> {
                        service.vibrate(200)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * data is ignored; returns the result of isWxInstalled().
     */
    @JavascriptInterface
    fun wxAppInstalled(data: Any?): Boolean {
        return isWxInstalled()
    }

    /**
     * user_name is required, while path and type are optional; e.g. {"user_name":"u"} passes null
     * for both path and type.
     */
    @JavascriptInterface
    fun wxLaunchMiniProgram(data: Any?, callback: ResultCallback<JSONObject>?) {
        AppGlobals.config?.launchMiniProgram ?: run {
            return
        }

        when (data) {
            is JSONObject -> {
                try {
                    val userName = data.getString("user_name")
                    val path = if (data.has("path")) data.getString("path") else null
                    var type: Int? = null
                    if (data.has("type")) {
                        type = data.getInt("type")
                    }
                    AppGlobals.miniProgramCallback = callback
                    launchMiniProgram(userName, path, type)
                } catch (exception: Exception) {
                    // A missing user_name or a non-integer type ends here, and the page receives
                    // {succ:false} with no text field.
                    AppGlobals.miniProgramCallback = null
                    val result = callback ?: return
                    val json = JSONObject()
                    json.put("succ", false)
                    result.resolve(json)
                }
            }
            else -> {
                return
            }
        }
    }

    /**
     * Mirrors qqLogin. A String is stored as wxLoginUrl and no callback is kept; otherwise a
     * callback is required and parked in loginCallback. sendAuthRequest runs in both cases.
     */
    @JavascriptInterface
    fun wxLogin(data: Any?, callback: ResultCallback<JSONObject>?) {
        AppGlobals.config?.wechatLogin ?: run {
            return
        }

        when (data) {
            is String -> {
                AppGlobals.wxLoginUrl = data
                AppGlobals.loginCallback = null
            }
            else -> {
                val result = callback ?: return
                AppGlobals.loginCallback = callback
                AppGlobals.wxLoginUrl = null
            }
        }
        sendAuthRequest()
    }

    /**
     * All seven keys are read as strings, so any missing key throws before payCallback is set.
     */
    @JavascriptInterface
    fun wxPay(data: Any?, callback: ResultCallback<JSONObject>?) {
        AppGlobals.config?.wechatPay ?: run {
            return
        }

        when (data) {
            is JSONObject -> {
                try {
                    val appId = data.getString("appid")
                    val partnerId = data.getString("partnerid")
                    val prepayId = data.getString("prepayid")
                    val packageValue = data.getString("package")
                    val nonceStr = data.getString("noncestr")
                    val timestamp = data.getString("timestamp")
                    val sign = data.getString("sign")
                    AppGlobals.payCallback = callback
                    sendPayRequest(appId, prepayId, partnerId, packageValue, nonceStr, timestamp, sign)
                } catch (exception: Exception) {
                    // Clearing here also drops any callback parked by an earlier request.
                    AppGlobals.payCallback = null
                    val result = callback ?: return
                    val json = JSONObject()
                    json.put("succ", false)
                    json.put("text", exception.toString())
                    result.resolve(json)
                }
            }
            else -> {
                return
            }
        }
    }
}
