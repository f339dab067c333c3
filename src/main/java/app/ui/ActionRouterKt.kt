package app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.callback.ResultCallback
import app.share.ShareDialogs
import app.share.launchMiniProgram
import b.h.b.a_2
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity
import com.obrevan.hello.MainApplication
import com.obrevan.hello.ScanActivity
import g.a.a.e_2

fun toIconCode(actionType: ActionType): Int {
    return when (actionType) {
        ActionType.home -> 0xE62E
        ActionType.forward -> 0xE65F
        ActionType.back -> 0xE62D
        ActionType.reload -> 0xE61F
        ActionType.scan -> 0xE6AA
        ActionType.quit -> 0xE6A2
        ActionType.share -> 0xE670
        ActionType.openInApp -> 0xE62F
        ActionType.openInBrowser -> 0xE649
        ActionType.openInNewWindow -> 0xE621
        ActionType.menu -> 0xE654
        ActionType.about -> 0xE623
        ActionType.drawer -> 0xE602
        ActionType.clearCache -> 0xE66E
        else -> 0xE76B
    }
}

fun dispatchAction(activity: Activity?, action: ActionItem) {
    when (action.type) {
        ActionType.home -> { updateTitle() }
        ActionType.forward -> { pauseCurrent() }
        ActionType.back -> { resumeCurrent() }
        ActionType.reload -> { refreshCurrent() }
        ActionType.quit -> { confirmQuit(hasConfirm = true) }
        ActionType.openInApp -> { openInApp(action) }
        ActionType.openInBrowser -> { openInBrowser(activity, action) }
        ActionType.openInNewWindow -> { openInNewWindow(activity, action) }
        ActionType.menu -> { openMenu() }
        ActionType.share, ActionType.shareImage, ActionType.shareLink -> { shareAction(activity, action) }
        ActionType.scan -> { startScan(activity, null) }
        ActionType.about -> { showAbout() }
        ActionType.drawer -> { openDrawer() }
        ActionType.clearCache -> { clearBrowserCache() }
        ActionType.showIntro -> { showIntro() }
    }
}

fun showAbout() {
}

fun showIntro() {
    val activity = MainApplication.currentActivity
    if (activity is MainActivity) {
        activity.showIntroIfNeeded(force = true)
    }
}

fun clearBrowserCache() {
    currentTab()?.apply {
        clearCache(true)
        reload()
    }
}

fun openDrawer() {
    val activity = MainApplication.currentActivity
    if (activity is MainActivity) {
        activity.toggleDrawer()
    }
}

fun shareAction(activity: Activity?, action: ActionItem) {
    val activity = activity ?: MainApplication.currentActivity as Activity
    if (activity is MainActivity) {
        AppGlobals.authCallback = null
        ShareDialogs.showShare(activity, action)
    }
}

fun openMenu() {

}

fun openInNewWindow(activity: Activity?, action: ActionItem) {

}

fun startScan(activity: Activity?, callback: ResultCallback<String>?) {
    val scanConfig = AppGlobals.config?.scan
    if (scanConfig == null) {
        return
    }
    val activity = activity ?: MainApplication.currentActivity
    if (activity is MainActivity) {
        activity.stringCallback = callback
    }
    val intent = Intent(activity, ScanActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    activity?.startActivityForResult(intent, AppGlobals.requestCodeImage)
}

fun openInBrowser(activity: Activity?, action: ActionItem) {
    val activity = activity ?: MainApplication.currentActivity
    var url: String? = action.url
    if (url == null) {
        url = currentTab()?.url
    } else if (handleSuperUrl(url)) {
        return
    }
    if (url != null) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity?.startActivity(intent, null)
        } catch (e: Exception) {
        }
    }
}

fun handleSuperUrl(url: String): Boolean {
    val uri = Uri.parse(url)
    if (uri.scheme == "superurl" && uri.authority == "app") {
         when (uri.path) {
            "/wx/launch-mini-program" -> {
                val username = uri.getQueryParameter("user-name")
                val path = uri.getQueryParameter("path")
                val type = uri.getQueryParameter("type")?.toInt()
                if (username != null) {
                    AppGlobals.shareCallback = null
                    launchMiniProgram(username, path, type)
                }
                return true
            }
            else -> return true
        }
    }
    return false
}

fun openInApp(action: ActionItem) {
    val url = action.url
    if (url != null) {
        if (handleSpecialScheme(null, url)) {
            return
        }
        if (handleSuperUrl(url)) {
            return
        }
        currentTab()?.loadUrl(url)
    }
}

fun handleSpecialScheme(activity: Activity?, url: String): Boolean {
    if (url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("tel:")) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        (activity ?: MainApplication.currentActivity)?.let {
            a_2.a(it, intent, null)
        }
        return true
    }
    return false
}

fun confirmQuit(hasConfirm: Boolean) {
    AppGlobals.mainActivity?.runOnUiThread {
        if (hasConfirm) {
            AppGlobals.mainActivity?.let {
                e_2.a(it, "确定要退出${AppGlobals.config!!.base.name}？", "退出确认", ExitDialogBuilder)?.a()
            }
        } else {
            AppGlobals.mainActivity?.finish()
        }
    }
}
