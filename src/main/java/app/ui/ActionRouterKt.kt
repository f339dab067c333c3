package app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.webview.ResultCallback
import app.share.showShare
import app.share.launchMiniProgram
import android.app.AlertDialog
import androidx.core.content.ContextCompat
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity
import com.obrevan.hello.MainApplication
import com.obrevan.hello.ScanActivity
import com.obrevan.ypwebview.InAppBrowserActivity
import org.jetbrains.anko.alert

/**
 * InAppBrowserActivity also draws the back (0xE62D) and share (0xE670) code points. showIntro,
 * shareImage and shareLink have no entry of their own and fall to 0xE76B.
 */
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

/**
 * activity may be null, and most helpers then use the current activity; all three share types go
 * to one handler.
 */
fun dispatchAction(activity: Activity?, action: ActionItem) {
    when (action.type) {
        ActionType.home -> { goHome() }
        ActionType.forward -> { goForward() }
        ActionType.back -> { goBack() }
        ActionType.reload -> { reload() }
        ActionType.quit -> { confirmQuit(hasConfirm = true) }
        ActionType.openInApp -> { openInApp(action) }
        ActionType.openInBrowser -> { openInBrowser(activity, action) }
        ActionType.openInNewWindow -> { openInNewWindow(activity, action) }
        ActionType.menu -> { openMenu(activity, action) }
        ActionType.share, ActionType.shareImage, ActionType.shareLink -> { shareAction(activity, action) }
        ActionType.scan -> { startScan(activity, null) }
        ActionType.about -> { showAbout(activity) }
        ActionType.drawer -> { openDrawer() }
        ActionType.clearCache -> { clearBrowserCache() }
        ActionType.showIntro -> { showIntro() }
    }
}

fun showAbout(activity: Activity?) {
    // Does nothing if neither the given activity nor the current one exists, and AppGlobals.config
    // must be set. The dialog shows the configured name with its version below it.
    val activity = activity ?: MainApplication.currentActivity ?: return
    val base = AppGlobals.config!!.base
    AlertDialog.Builder(activity).setTitle("关于")
        .setMessage(base.name + "\n版本：" + base.version)
        .setPositiveButton("确定", null)
        .show()
}

fun showIntro() {
    val activity = MainApplication.currentActivity
    if (activity is MainActivity) {
        activity.showIntroIfNeeded(force = true)
    }
}

fun clearBrowserCache() {
    // Clears the current tab's cache, disk files included (the true argument), then reloads it;
    // with no tab nothing happens.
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
    // With no activity passed, the cast needs a current activity. The share callback is cleared
    // before the share UI opens.
    val activity = activity ?: MainApplication.currentActivity as Activity
    AppGlobals.shareCallback = null
    showShare(activity, action)
}

fun openMenu(activity: Activity?, action: ActionItem) {
    val activity = activity ?: MainApplication.currentActivity ?: return
    val actions = action.actions ?: return
    // Rows show each sub-item's title, or else its enum name, and a tap dispatches that item.
    // Example: [reload without title, about titled Info] lists reload and Info, and tapping row 1
    // runs showAbout. Without sub-items no dialog appears.
    AlertDialog.Builder(activity)
        .setItems(actions.map { it.title ?: it.type.name }.toTypedArray()) { _, which ->
            dispatchAction(activity, actions[which])
        }
        .show()
}

fun openInNewWindow(activity: Activity?, action: ActionItem) {
    val activity = activity ?: MainApplication.currentActivity ?: return
    val intent = Intent(activity, InAppBrowserActivity::class.java)
    // Uses the action's URL, else the current tab's URL; InAppBrowserActivity requires this as a
    // String extra.
    intent.putExtra("url", action.url ?: currentTab()?.url)
    activity.startActivity(intent)
}

fun startScan(activity: Activity?, callback: ResultCallback<String>?) {
    val scanConfig = AppGlobals.config?.scan
    // Scanning requires a scan config. The callback is stored only on a MainActivity, which gets
    // the result under AppGlobals.requestCodeScan; the scanner is kept out of the recents list.
    if (scanConfig == null) {
        return
    }
    val activity = activity ?: MainApplication.currentActivity
    if (activity is MainActivity) {
        activity.stringCallback = callback
    }
    val intent = Intent(activity, ScanActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    activity?.startActivityForResult(intent, AppGlobals.requestCodeScan)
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
        // Opens in whichever app handles ACTION_VIEW; failures, such as no matching app, are
        // ignored.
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
                    AppGlobals.miniProgramCallback = null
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
        // Order: mail, SMS and phone links go to system apps first, then superurl links are
        // handled, and only what remains loads in the current tab.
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
    // The prefix checks are case-sensitive; a match returns true even if no activity exists to
    // start the intent.
    if (url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("tel:")) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        (activity ?: MainApplication.currentActivity)?.let {
            ContextCompat.startActivity(it, intent, null)
        }
        return true
    }
    return false
}

fun confirmQuit(hasConfirm: Boolean) {
    // Posts to the main activity's UI thread, and with no main activity nothing happens.
    // dispatchAction always asks first.
    AppGlobals.mainActivity?.runOnUiThread {
        if (hasConfirm) {
            AppGlobals.mainActivity?.let {
                // The message names the configured app; ExitDialogBuilder adds the quit and cancel
                // buttons.
                it.alert("确定要退出${AppGlobals.config!!.base.name}？", "退出确认", ExitDialogBuilder).show()
            }
        } else {
            AppGlobals.mainActivity?.finish()
        }
    }
}
