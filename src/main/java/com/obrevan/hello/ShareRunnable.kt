/*
 * Turns a share request from page JSON into one share call, run on the UI thread. It registers the
 * callback globally, reads the target and content fields, and clamps the target. It then checks
 * that the config for that target exists and fills missing content from the current tab. Finally
 * it sends the share to a general share action or one of four direct targets. When the config for
 * the chosen target is missing, it resolves the stored callback with a failure and clears it.
 */
package com.obrevan.hello

import android.app.Activity
import app.webview.ResultCallback
import app.ui.ActionType
import app.ui.AppGlobals
import app.ui.currentTab
import app.share.shareLinkQq
import app.share.shareLinkQqWithAppName
import app.share.shareWebpage
import app.share.showShare
import org.json.JSONObject

class ShareRunnable(
        private val callback: ResultCallback<JSONObject>?,
        private val data: Any?,
        private val activity: Activity
) : Runnable {
    override fun run() {
        when (callback) {
            is ResultCallback -> {
                // A null callback leaves any previously stored shareCallback untouched, and the
                // failure path below reads that stored value.
                AppGlobals.shareCallback = callback
            }
            else -> {
            }
        }

        var to: Int? = null
        var contentTitle: String? = null
        var contentDescription: String? = null
        var url: String? = null
        var thumbUrl: String? = null

        if (data is JSONObject) {
            if (data.has("to")) {
                to = data.getInt("to")

                // Out-of-range targets are clamped, e.g. -5 becomes 0 and 7 becomes 3, so
                // afterwards to is either null or within 0..3.
                if (to < 0) {
                    to = 0
                }

                if (to > 3) {
                    to = 3
                }
            }

            if (data.has("title")) {
                contentTitle = data.getString("title")
            }

            if (data.has("desc")) {
                contentDescription = data.getString("desc")
            }

            if (data.has("link")) {
                url = data.getString("link")
            }

            if (data.has("imgUrl")) {
                thumbUrl = data.getString("imgUrl")
            }
        }

        var shareOk = false

        // Targets 0 and 1 need wechatShare and targets 2 and 3 need qqShare; with no to key, the
        // general share needs neither.
        if (to != null && to == 0 || to != null && to == 1) {
            // 微信
            shareOk = AppGlobals.config?.wechatShare != null
        } else if (to != null && to == 2 || to != null && to == 3) {
            // QQ
            shareOk = AppGlobals.config?.qqShare != null
        } else {
            shareOk = true
        }

        if (shareOk) {
            if (thumbUrl == null) {
                // Falls back to the configured app icon, which requires AppGlobals.config to be
                // set.
                thumbUrl = AppGlobals.config!!.base.appIcon
            }

            if (url == null) {
                url = currentTab()?.url ?: ""
            }

            if (contentTitle == null) {
                contentTitle = currentTab()?.title ?: "无标题"
            }

            if (contentDescription == null) {
                // The description falls back to the tab's description, then its url, then an empty
                // string.
                contentDescription = currentTab()?.let { it.description ?: it.url } ?: ""
            }

            // A null to goes through showShare with a share ActionItem; targets 0 and 1 differ
            // only in the boolean passed to shareWebpage.
            when (to) {
                null -> {
                    showShare(activity as MainActivity, ActionItem(
                            ActionType.share,
                            url,
                            null,
                            null,
                            null,
                            contentTitle,
                            contentDescription,
                            thumbUrl
                    ))
                }
                0 -> {
                    // 分享至微信会话
                    shareWebpage(
                            activity,
                            true,
                            contentTitle,
                            contentDescription,
                            url,
                            thumbUrl
                    )
                }
                1 -> {
                    // 分享至微信朋友圈
                    shareWebpage(
                            activity,
                            false,
                            contentTitle,
                            contentDescription,
                            url,
                            thumbUrl
                    )
                }
                2 -> {
                    // 分享至QQ好友
                    shareLinkQqWithAppName(activity as MainActivity,
                            contentTitle,
                            contentDescription,
                            url,
                            thumbUrl
                    )
                }
                3 -> {
                    // 分享至QQ空间
                    shareLinkQq(activity as MainActivity,
                            contentTitle,
                            contentDescription,
                            url,
                            thumbUrl
                    )
                }
                else -> {
                }
            }
        } else {
            // Failure is reported through the stored shareCallback rather than the constructor
            // argument. The slot is cleared after resolving, so it cannot be resolved twice.
            val result = AppGlobals.shareCallback ?: return
            val json = JSONObject()
            json.put("succ", false)
            json.put("text", "没有启用相关插件")
            result.resolve(json)
            AppGlobals.shareCallback = null
        }
    }
}
