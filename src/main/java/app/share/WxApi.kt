/*
 * Top-level helpers that drive the WeChat SDK through the shared AppGlobals.wxApi handle, covering
 * app registration, login, payment, sharing and mini program launch. registerRefreshReceiver has
 * to run first, because it creates wxApi, and every sender here does nothing while wxApi is null.
 * Payment goes through the server: requestWxPayOrder posts the order, and its OkHttp callback
 * hands FailureReporter or ResponseReporter to the UI thread. These either report to payCallback
 * or send the PayReq. Shares that need a thumbnail load it with Glide first and send only once the
 * bitmap is ready.
 */
package app.share

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import app.ui.ActionType
import app.ui.AppGlobals
import app.ui.ImageUtils
import app.ui.currentTab
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity
import com.obrevan.hello.PackClientWxPayRequest
import com.obrevan.hello.PackClientWxPayResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Returns null, creating nothing, when there is no config or no wechatShare section. Otherwise it
 * creates and registers wxApi and returns the receiver it registered on the activity.
 */
fun registerRefreshReceiver(activity: Activity): BroadcastReceiver? {
    val config = AppGlobals.config ?: return null

    if (config.wechatShare == null) {
        return null
    }

    // 只让用了微信分享的app来执行
    AppGlobals.wxApi = WXAPIFactory.createWXAPI(activity, null)
    // The app is registered under the configured wechatAppID now and again on every refresh
    // broadcast below.
    AppGlobals.wxApi?.registerApp(AppGlobals.config!!.setting.wechatAppID)

    // 注册刷新微信应用的响应
    val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Reads config again through !!, so this throws if config is null when the broadcast
            // arrives.
            AppGlobals.wxApi?.registerApp(AppGlobals.config!!.setting.wechatAppID)
        }
    }

    activity.registerReceiver(refreshReceiver,
        IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))

    return refreshReceiver
}

/**
 * Asks WeChat for login authorization with the snsapi_userinfo scope and an empty state. It does
 * nothing before wxApi exists.
 */
fun sendAuthRequest() {
    if (AppGlobals.wxApi == null) {
        return
    }

    val req = SendAuth.Req()
    req.scope = "snsapi_userinfo"
    req.state = ""

    AppGlobals.wxApi?.sendReq(req)
}

/**
 * Returns false both when WeChat is missing and when wxApi was never created, so callers cannot
 * tell the two apart.
 */
fun isWxInstalled(): Boolean {
    if (AppGlobals.wxApi == null) {
        return false
    }

    return AppGlobals.wxApi!!.isWXAppInstalled
}

/**
 * Posts the order to the server's wxpay endpoint asynchronously. Results reach the UI thread only
 * as FailureReporter or ResponseReporter. A null config throws here, on the calling thread.
 */
fun requestWxPayOrder(activity: MainActivity, orderID: String, title: String, amount: Long) {
    val url = AppGlobals.config!!.base.serverUrl + "/catalyst/pack/client/wxpay"
    val reqAppKey = AppGlobals.config!!.base.appKey
    val request = PackClientWxPayRequest(reqAppKey, "apk", orderID, title, amount)
    val jsonReq = AppGlobals.moshi.adapter(PackClientWxPayRequest::class.java).toJson(request)
    val body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonReq)
    val httpRequest = Request.Builder().url(url).post(body).build()

    // Builds a new client for each call, with a 3 s connect, 2 s write and 5 s read timeout. Any
    // timeout ends in onFailure.
    val client = OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).writeTimeout(2, TimeUnit.SECONDS)
            .connectTimeout(3, TimeUnit.SECONDS).build()

    client.newCall(httpRequest).enqueue(object: Callback {
        // Network errors and timeouts arrive on OkHttp's worker thread, so the report is handed to
        // the UI thread.
        override fun onFailure(call: Call, e: IOException) {
            Log.v(AppGlobals.logTag, "packAppInfo failed " + e)
            activity.runOnUiThread(FailureReporter(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // The HTTP status is not checked, so any body is parsed. A missing body leaves jsonRsp
            // null, and then nothing is reported and payCallback stays set.
            val jsonRsp = response.body()?.string()
            if (jsonRsp != null) {
                // A parse exception is reported through FailureReporter and returns early. A JSON
                // null body yields a null payResponse, which ResponseReporter treats as a failure.
                val payResponse = try {
                    AppGlobals.moshi.adapter(PackClientWxPayResponse::class.java).fromJson(jsonRsp)
                } catch (e: Exception) {
                    activity.runOnUiThread(FailureReporter(e))
                    return
                }
                activity.runOnUiThread(ResponseReporter(payResponse))
            }
        }
    })
}

/**
 * Sends a PayReq built straight from the given fields, without the server order call. It does
 * nothing without wxApi.
 */
fun sendPayRequest(
        appID: String,
        prepayID: String,
        partnerId: String,
        packageValue: String,
        nonceStr: String,
        timestamp: String,
        sign: String) {
    val req = PayReq()
    req.appId = appID
    req.partnerId = partnerId
    req.prepayId = prepayID
    req.packageValue = packageValue
    req.nonceStr = nonceStr
    req.timeStamp = timestamp
    req.sign = sign

    AppGlobals.wxApi?.sendReq(req)
}

/**
 * Dispatches on actionItem.type. share sends a webpage card with a thumbnail, shareLink sends
 * plain text and shareImage sends the full image. Any other type does nothing.
 */
fun shareActionItem(activity: Activity, toSession : Boolean, actionItem: ActionItem) {
    if (actionItem.type == ActionType.share) {
        val tab = currentTab()
        // Without a current tab the item is not shared even if all its fields are set. Only the
        // pending shareCallback is cleared.
        if (tab == null) {
            AppGlobals.shareCallback = null
            return
        }
        val share = WXWebpageObject()
        var title: String? = actionItem.title
        var desc: String? = actionItem.desc
        var link: String? = actionItem.url
        var thumbUrl: String? = actionItem.imgUrl

        // Blank fields fall back to the current tab. For example, an item with only a url gets the
        // tab's title and description, and if the tab's description is blank too, desc becomes the
        // tab's url, not the item's.
        if (link == null || link == "") {
            link = tab.url
        }
        if (title == null || title == "") {
            title = tab.title
        }
        if (desc == null || desc == "") {
            desc = tab.description
        }
        if (desc == null || desc == "") {
            desc = tab.url
        }
        if (thumbUrl == null || thumbUrl == "") {
            // A blank image url falls back to the configured app icon.
            thumbUrl = AppGlobals.config!!.base.appIcon
        }

        share.webpageUrl = link
        val message = WXMediaMessage(share)
        message.title = title
        message.description = desc

        val builder = Glide.with(activity).asBitmap()
        builder.load(thumbUrl)
        // Glide center-crops the image to 108x108 before this callback. Nothing here handles a
        // failed load, so in that case no share is sent.
        builder.centerCrop().into(object : CustomTarget<Bitmap>(108, 108){
            override fun onLoadCleared(drawable: Drawable?) {}
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Does the same work as ThumbTarget and ShareRunnable, with the same 32000 limit,
                // but sends directly from the Glide callback instead of through runOnUiThread.
                val smallBm = ImageUtils.compressToFit(resource, 32 * 1000)
                message.thumbData = smallBm

                val req = SendMessageToWX.Req()
                req.transaction = "" + System.currentTimeMillis()
                req.message = message
                if (toSession) {
                    req.scene = SendMessageToWX.Req.WXSceneSession
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                }
                AppGlobals.wxApi?.sendReq(req)
            }
        })

    } else if (actionItem.type == ActionType.shareLink) {
        val textObj = WXTextObject()
        // A null url is appended as the text "null", because string concatenation accepts null.
        textObj.text = "分享给你一个链接 " + actionItem.url
        val textMessage = WXMediaMessage()
        textMessage.mediaObject = textObj
        textMessage.description = textObj.text

        val req = SendMessageToWX.Req()
        req.transaction = "" + System.currentTimeMillis()
        req.message = textMessage
        if (toSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        AppGlobals.wxApi?.sendReq(req)
    } else if (actionItem.type == ActionType.shareImage) {
        val builder = Glide.with(activity).asBitmap()
        builder.load(actionItem.url)
        // No size is given, so Glide delivers the bitmap at its original size, and that bitmap
        // becomes the shared image.
        builder.into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(drawable: Drawable?) {}
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val imgObj = WXImageObject(resource)
                val msg = WXMediaMessage()
                msg.mediaObject = imgObj

                // Scales to exactly 108x108 without cropping, so non-square images are stretched
                // in the thumbnail.
                val bmp = Bitmap.createScaledBitmap(resource, 108, 108, true)
                msg.thumbData = ImageUtils.compressToFit(bmp, 32 * 1000)

                val req = SendMessageToWX.Req()
                req.transaction = "" + System.currentTimeMillis()
                req.message = msg
                if (toSession) {
                    req.scene = SendMessageToWX.Req.WXSceneSession
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                }
                AppGlobals.wxApi?.sendReq(req)
            }
        })
    }
}

/**
 * Sends the same webpage card as the share branch, but takes every field from the caller with no
 * fallbacks. Sending is delegated to ThumbTarget, which posts to the UI thread.
 */
fun shareWebpage(
        activity: Activity,
        toSession: Boolean,
        title: String,
        desc: String,
        link: String,
        imgUrl: String) {

    val share = WXWebpageObject()
    share.webpageUrl = link
    val message = WXMediaMessage(share)
    message.title = title
    message.description = desc

    val builder = Glide.with(activity).asBitmap()
    builder.load(imgUrl)
    builder.centerCrop().into(ThumbTarget(message, activity, toSession, 108, 108))
}

/**
 * Maps miniProgramType as follows: null or 0 gives release, 1 gives test, and any other value, for
 * example 2 or -1, gives preview. A null path leaves the request's default path.
 */
fun launchMiniProgram(userName: String, path: String?, miniProgramType: Int?) {
    val req = WXLaunchMiniProgram.Req()
    req.userName = userName // 填小程序原始id
    if (path != null) {
        req.path = path
    }

    if (miniProgramType == null || miniProgramType == 0) {
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
    } else if (miniProgramType == 1) {
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
    } else {
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
    }

    AppGlobals.wxApi?.sendReq(req)
}
