/*
 * Connects the app to the Tencent QQ SDK for sharing to QQ and Qzone, QQ login and a check for
 * whether QQ is installed. The functions coordinate through shared fields on AppGlobals. shareToQq
 * must run first, because it creates AppGlobals.tencent and the qqShareListener that every share
 * call passes to the SDK; later calls go through tencent?. and do nothing while it is null. Login
 * runs from loginQq to its listener, then to fetchQqUserInfo, which delivers the merged result to
 * qqLoginCallback or else to a URL built on deviceId. Every login failure goes through
 * resetQqCallback.
 */
package app.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import app.ui.ActionType
import app.ui.AppGlobals
import app.ui.ImageUtils
import app.ui.currentTab
import app.ui.dispatchAction
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Shares nothing itself: it builds the SDK instance from the configured QQ app ID and installs the
 * one listener that all share functions below reuse.
 */
fun shareToQq(activity: MainActivity) {
    // Is null when config or setting is missing, and is passed to createInstance as it is.
    val qqAppId = AppGlobals.config?.setting?.qqAppID

    AppGlobals.tencent = Tencent.createInstance(qqAppId, activity.applicationContext)
    AppGlobals.qqShareListener = object : IUiListener {
        override fun onComplete(obj: Any?) {
            Log.v(AppGlobals.logTag, "qq IUiListener onComplete")
            Toast.makeText(activity, "QQ分享成功", Toast.LENGTH_SHORT).show()

            // Reports {succ, text} at most once per request and then clears the callback, so a
            // later SDK event cannot answer the same caller twice.
            if (AppGlobals.shareCallback != null) {
                val returnValue = JSONObject()
                returnValue.put("succ", true)
                returnValue.put("text", "")
                AppGlobals.shareCallback?.onResult(returnValue)
                AppGlobals.shareCallback = null
            }
        }

        override fun onCancel() {
            Log.v(AppGlobals.logTag, "qq IUiListener onCancel")
            Toast.makeText(activity, "QQ分享被取消", Toast.LENGTH_SHORT).show()

            if (AppGlobals.shareCallback != null) {
                val returnValue = JSONObject()
                returnValue.put("succ", false)
                returnValue.put("text", "分享被取消")
                AppGlobals.shareCallback?.onResult(returnValue)
                AppGlobals.shareCallback = null
            }
        }

        override fun onError(e: UiError?) {
            Log.v(AppGlobals.logTag, "qq IUiListener onError")
            Toast.makeText(activity, "QQ分享失败", Toast.LENGTH_SHORT).show()

            if (AppGlobals.shareCallback != null) {
                val returnValue = JSONObject()
                returnValue.put("succ", false)

                // Uses the SDK's error message when a UiError arrives, and a fixed fallback text
                // when the SDK passes null.
                if (e != null) {
                    returnValue.put("text", e.errorMessage)
                } else {
                    returnValue.put("text", "未知原因")
                }
                AppGlobals.shareCallback?.onResult(returnValue)
                AppGlobals.shareCallback = null
            }
        }
    }
}

/**
 * Installs the login listener before calling login, because the SDK reports the result through
 * that object. A successful login continues into fetchQqUserInfo, and a cancel or error goes to
 * resetQqCallback.
 */
fun loginQq(activity: MainActivity) {

    AppGlobals.qqLoginListener = object : IUiListener {
        override fun onComplete(o: Any?) {
            // A non-JSON response returns without a reset, so any pending qqLoginCallback and
            // deviceId stay set.
            if (o !is JSONObject) {
                return
            }

            Log.v(AppGlobals.logTag, "qqLoginListener onComplete")

            var openId = ""
            var accessToken = ""
            var expiresIn: Long = 0
            var expiresTime: Long = 0

            // Any missing key makes getString or getLong throw, which resets the pending
            // callbacks. The token must be stored on tencent here, because fetchQqUserInfo reads
            // it back through getQQToken.
            try {
                openId = o.getString("openid")
                accessToken = o.getString("access_token")
                expiresIn = o.getLong("expires_in")
                expiresTime = o.getLong("expires_time")

                AppGlobals.tencent?.setOpenId(openId)
                // The SDK setter takes the lifetime as a string, so expiresIn is converted; for
                // example, 7776000 becomes "7776000".
                AppGlobals.tencent?.setAccessToken(accessToken, expiresIn.toString())
            } catch (e: Exception) {
                resetQqCallback()
                return
            }

            fetchQqUserInfo(activity, openId, accessToken, expiresIn, expiresTime)

        }

        override fun onCancel() {
            Log.v(AppGlobals.logTag, "qqLoginListener onCancel")

            resetQqCallback()

        }

        override fun onError(e: UiError?) {
            Log.v(AppGlobals.logTag, "qqLoginListener onError")

            resetQqCallback()
        }
    }

    AppGlobals.tencent?.login(activity, "get_simple_userinfo", AppGlobals.qqLoginListener)
}


/**
 * Asks the SDK for the profile of the token stored during login. It merges the profile with the
 * login fields and hands the result to whichever consumer is waiting.
 */
fun fetchQqUserInfo(activity: MainActivity, openID: String, accessToken: String, expiresIn: Long, expiresTime: Long) {

    val userInfoListener = object : IUiListener {
        override fun onComplete(o: Any?) {
            if (o !is JSONObject) {
                return
            }

            Log.v(AppGlobals.logTag, "qqGetUserInfo onComplete:" + o)

            // The required profile keys use getString and throw when absent, which ends in
            // resetQqCallback. The avatar keys use optString, so a missing one becomes "".
            try {
                val nickname = o.getString("nickname")
                val gender = o.getString("gender")
                val province = o.getString("province")
                val city = o.getString("city")
                val year = o.getString("year")
                val constellation = o.getString("constellation")

                var figureUrl = o.optString("figureurl", "")
                val figureUrl1 = o.optString("figureurl_1", "")
                var figureUrl2 = o.optString("figureurl_2", "")
                val figureUrlQq1 = o.optString("figureurl_qq_1", "")
                var figureUrlQq2 = o.optString("figureurl_qq_2", "")
                o.optString("figureurl_qq", "")
                val figureUrlType = o.getString("figureurl_type")

                val isYellowVip = o.getString("is_yellow_vip")
                val vip = o.getString("vip")
                val yellowVipLevel = o.getString("yellow_vip_level")
                val level = o.getString("level")
                val isYellowYearVip = o.getString("is_yellow_year_vip")

                // Chooses the avatar by preference, trying figureurl_2, then figureurl_1, then
                // figureurl. For example, "" and "a" give "a"; if both are "", the plain figureurl
                // is used. The result replaces figureUrl, so the output carries a single
                // figureurl.
                if (figureUrl2 == "") {
                    figureUrl2 = figureUrl1
                }

                if (figureUrl2 == "") {
                    figureUrl2 = figureUrl
                }

                figureUrl = figureUrl2

                // The QQ avatar falls back from figureurl_qq_2 to figureurl_qq_1 only.
                if (figureUrlQq2 == "") {
                    figureUrlQq2 = figureUrlQq1
                }

                val userinfo = JSONObject()
                userinfo.put("nickname", nickname)
                userinfo.put("gender", gender)
                userinfo.put("province", province)
                userinfo.put("city", city)
                userinfo.put("year", year)
                userinfo.put("constellation", constellation)
                userinfo.put("figureurl", figureUrl)
                userinfo.put("figureurl_qq", figureUrlQq2)
                userinfo.put("figureurl_type", figureUrlType)
                userinfo.put("is_yellow_vip", isYellowVip)
                userinfo.put("yellow_vip_level", yellowVipLevel)
                userinfo.put("vip", vip)
                userinfo.put("level", level)
                userinfo.put("is_yellow_year_vip", isYellowYearVip)

                // A registered qqLoginCallback takes priority. The deviceId route is used only
                // when no callback is waiting, and if both are null the result is dropped.
                if (AppGlobals.qqLoginCallback != null) {
                    val result = JSONObject()
                    result.put("succ", true)
                    result.put("openid", openID)
                    result.put("access_token", accessToken)
                    result.put("userinfo", userinfo)
                    result.put("expires_time", expiresTime)
                    result.put("expires_in", expiresIn)

                    AppGlobals.qqLoginCallback?.onResult(result)
                } else if (AppGlobals.deviceId != null) {

                    val userInfoString = userinfo.toString()

                    // Appends the login data as a query string to deviceId. The strings are
                    // URL-encoded, and the Long values need no encoding. For example, deviceId "x"
                    // gives "x?openid=…&access_token=…&expires_in=…&expires_time=…&userinfo=…".
                    val deviceURL = AppGlobals.deviceId + "?" +
                            "openid=" + URLEncoder.encode(openID, "UTF-8") + "&" +
                            "access_token=" + URLEncoder.encode(accessToken, "UTF-8") + "&" +
                            "expires_in=" + expiresIn.toString() + "&" +
                            "expires_time=" + expiresTime.toString() + "&" +
                            "userinfo=" + URLEncoder.encode(userInfoString, "UTF-8")

                    dispatchAction(
                        null, ActionItem(
                            type = ActionType.openInApp,
                            url = deviceURL
                        )
                    )

                }
            } catch (e: Exception) {
                resetQqCallback()
            }
        }

        override fun onCancel() {
            Log.v(AppGlobals.logTag, "qqGetUserInfo onCancel")
            resetQqCallback()
        }

        override fun onError(e: UiError?) {
            Log.v(AppGlobals.logTag, "qqGetUserInfo onCancel")
            resetQqCallback()
        }
    }

    // Is null if shareToQq never created tencent, and in that case UserInfo receives a null token.
    val qqToken = AppGlobals.tencent?.getQQToken()
    val userInfo = UserInfo(activity, qqToken)
    userInfo.getUserInfo(userInfoListener)
}

/**
 * Shares to Qzone according to the action type; any other type is ignored. Results reach
 * shareCallback through the shared qqShareListener.
 */
fun shareActionItemToQzone(activity: Activity, actionItem: ActionItem) {
    if (actionItem.type == ActionType.share) {
        // A share-type item needs an open tab for its fallback values, so without one nothing is
        // shared.
        val tab = currentTab() ?: return

        var title = actionItem.title
        var desc = actionItem.desc
        var url = actionItem.url
        var imageUrl = actionItem.imgUrl

        // Each field the item leaves null or empty is taken from the current tab.
        if (url == null || url == "") {
            url = tab.url
        }

        if (title == null || title == "") {
            title = tab.title
        }

        if (desc == null || desc == "") {
            desc = tab.description
        }

        // Takes a second fallback for the description. If both desc and tab.description are empty,
        // the page URL becomes the summary.
        if (desc == null || desc == "") {
            desc = tab.url
        }

        if (imageUrl == null || imageUrl == "") {
            // Assumes AppGlobals.config is loaded; the !! throws otherwise.
            imageUrl = AppGlobals.config!!.base.appIcon
        }

        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", title)
        params.putString("summary", desc)
        params.putString("targetUrl", url)
        // The Qzone call takes the image as a one-element list, unlike shareToQQ below, which
        // takes a single string.
        params.putStringArrayList("imageUrl", arrayListOf(imageUrl))

        AppGlobals.tencent?.shareToQzone(activity, params, AppGlobals.qqShareListener)
    } else if (actionItem.type == ActionType.shareLink) {
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", "分享了网页链接 " + actionItem.url)
        params.putString("targetUrl", actionItem.url)
        params.putStringArrayList("imageUrl", arrayListOf(AppGlobals.config!!.base.appIcon))

        AppGlobals.tencent?.shareToQzone(activity, params, AppGlobals.qqShareListener)
    } else if (actionItem.type == ActionType.shareImage) {
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", "分享了图片 " + actionItem.url)
        params.putString("targetUrl", actionItem.url)
        params.putStringArrayList("imageUrl", arrayListOf(actionItem.url))
        AppGlobals.tencent?.shareToQzone(activity, params, AppGlobals.qqShareListener)
    }
}

/**
 * Ends a login attempt as a failure. A waiting qqLoginCallback gets {succ:false}; if there is
 * none, nothing is reported.
 */
fun resetQqCallback() {
    if (AppGlobals.qqLoginCallback != null) {
        val result = JSONObject()
        result.put("succ", false)
        AppGlobals.qqLoginCallback?.onResult(result)
    } else if (AppGlobals.deviceId != null) {
    }

    // Both fields are cleared in every case, so the next login starts with no pending consumer.
    AppGlobals.qqLoginCallback = null
    AppGlobals.deviceId = null
}

/**
 * Scans the installed packages linearly for an exact package-name match. It returns false when the
 * list is null or the name is not found.
 */
fun isQqInstalled(context: Context): Boolean {
    var installed = false

    val packages = context.packageManager.getInstalledPackages(0)

    if (packages != null) {
        val packagesSize = packages.size
        for (i in 0 until packagesSize) {
            if (packages[i].packageName == "com.tencent.mobileqq") {
                installed = true
                break
            }
        }
    }

    return installed
}

/**
 * Shares into a QQ chat and includes the configured app name; unlike the Qzone variant, it passes
 * the image as a single string.
 */
fun shareActionItemWithAppName(activity: Activity, actionItem: ActionItem) {
    if (actionItem.type == ActionType.share) {
        val tab = currentTab() ?: return

        var title = actionItem.title
        var desc = actionItem.desc
        var url = actionItem.url
        var imageUrl = actionItem.imgUrl

        if (url == null || url == "") {
            url = tab.url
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

        if (imageUrl == null || imageUrl == "") {
            imageUrl = AppGlobals.config!!.base.appIcon
        }

        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("appName", AppGlobals.config!!.base.name)
        bundle.putString("title", title)
        bundle.putString("summary", desc)
        bundle.putString("targetUrl", url)
        bundle.putString("imageUrl", imageUrl)
        AppGlobals.tencent?.shareToQQ(activity, bundle, AppGlobals.qqShareListener)
    } else if (actionItem.type == ActionType.shareLink) {
        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("appName", AppGlobals.config!!.base.name)
        // Link shares send only a fixed title and the target URL, with no summary or image.
        bundle.putString("title", "分享给你一个网页链接")
        bundle.putString("targetUrl", actionItem.url)

        AppGlobals.tencent?.shareToQQ(activity, bundle, AppGlobals.qqShareListener)
    } else if (actionItem.type == ActionType.shareImage) {
        // The image is fetched asynchronously, so this function returns before the share happens.
        val request = Glide.with(activity).asBitmap()
        request.load(actionItem.url)
        request.into(
            object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val bundle = Bundle()
                    // Uses a different req_type and passes a local file path instead of an image
                    // URL.
                    bundle.putInt("req_type", 5)
                    bundle.putString("appName", AppGlobals.config!!.base.name)

                    val localFile = ImageUtils.saveImage(activity, resource, false, false)

                    // If saving fails, nothing is shared and the listener never fires, so
                    // shareCallback stays set.
                    if (localFile != null) {
                        bundle.putString("imageLocalUrl", localFile.path)
                        AppGlobals.tencent?.shareToQQ(
                            activity,
                            bundle,
                            AppGlobals.qqShareListener
                        )
                    }
                }
                // The target keeps no reference to the bitmap, so there is nothing to release
                // here.
                override fun onLoadCleared(drawable: Drawable?) {
                }
            })

    }
}

/**
 * Shares an explicit link to Qzone, using the same parameters as the share-type branch without the
 * tab fallbacks.
 */
fun shareLinkQq(activity: MainActivity, title: String, desc: String, link: String, imgUrl: String) {
    val params = Bundle()
    params.putInt("req_type", 1)
    params.putString("title", title)
    params.putString("summary", desc)
    params.putString("targetUrl", link)
    params.putStringArrayList("imageUrl", arrayListOf(imgUrl))

    AppGlobals.tencent?.shareToQzone(activity, params, AppGlobals.qqShareListener)
}

/**
 * Shares an explicit link to a QQ chat with the app name; the configuration must be loaded because
 * of the !!.
 */
fun shareLinkQqWithAppName(activity: MainActivity, title: String, desc: String, link: String, imgUrl: String) {
    val bundle = Bundle()
    bundle.putInt("req_type", 1)
    bundle.putString("appName", AppGlobals.config!!.base.name)
    bundle.putString("title", title)
    bundle.putString("summary", desc)
    bundle.putString("targetUrl", link)
    bundle.putString("imageUrl", imgUrl)
    AppGlobals.tencent?.shareToQQ(activity, bundle, AppGlobals.qqShareListener)
}
