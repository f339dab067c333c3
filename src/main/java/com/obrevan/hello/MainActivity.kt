/*
 * Hosts the app's main screen: it builds a toolbar, a bottom tab bar, a page pager and a side
 * drawer from the global AppGlobals.config, then runs startup checks for the intro, expiry,
 * update, ad screen and keep-screen-on. onCreate calls initViews, which must set the content view
 * and look up the views before setupLayout and setupDrawer use them. Web pages live in the shared
 * AppGlobals.pages list, and the lifecycle methods forward pause, resume and destroy to every
 * page. Results from the scanner, ad, contact-pick and Tencent SDK activities arrive in
 * onActivityResult and go to the current tab, the stored stringCallback or jsonCallback, or the
 * SDK. Back presses go through handleBackPress, which first dismisses a fullscreen custom view and
 * then applies the configured quit style.
 */
package com.obrevan.hello

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.navigation.NavigationView
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient

import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize

import app.webview.ResultCallback

import app.ui.ActionType
import app.ui.AppGlobals
import app.ui.ClickType
import app.ui.IconFont
import app.ui.ImageUtils
import app.ui.ScreenOrientation
import app.ui.applyStatusBar
import app.ui.createBottomNavigation
import app.ui.createPager
import app.ui.createToolbar
import app.ui.currentTab
import app.ui.database
import app.ui.dispatchAction
import app.ui.dpToPx
import app.ui.downloadApk
import app.ui.handleSpecialScheme
import app.ui.handleSuperUrl
import app.ui.openInApp
import app.ui.openInBrowser
import app.ui.removeFromParent
import app.ui.toIconCode
import app.push.initGetui
import app.share.shareToQq
import com.tencent.tauth.Tencent
import app.share.registerRefreshReceiver

import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread

import pub.devrel.easypermissions.EasyPermissions

import org.json.JSONArray
import org.json.JSONObject

import java.util.concurrent.atomic.AtomicReference

class MainActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    var mainBody: FrameLayout? = null
    var drawerLayout: DrawerLayout? = null
    var navigationView: NavigationView? = null
    var headerView: View? = null
    var appIconView: ImageView? = null
    var appNameView: TextView? = null
    var toolbar: Toolbar? = null
    var bottomNavigationBar: View? = null
    var pageContainer: ViewPager? = null
    /**
     * Time in milliseconds of the last back press in double-tap quit mode; 0 means no press is
     * pending, and it is set back to 0 after a quit.
     */
    var lastBackPressTime: Long = 0

    var rootLayout: RelativeLayout? = null
    var fullScreenContainer: FrameLayout? = null
    /**
     * Set by showCustomView while a platform web view shows fullscreen content; handleBackPress
     * treats a non-null value as a reason to dismiss that view first, and exitFullscreen clears
     * it.
     */
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Same role as customViewCallback, but for the X5 web chrome client's callback type.
     */
    var x5CustomViewCallback: IX5WebChromeClient.CustomViewCallback? = null
    /**
     * Each holds only the masked bit of the window flags from before fullscreen, so its value is
     * either 0 or the flag itself; restoreOrientation can then add it back with addFlags, where
     * adding 0 changes nothing.
     */
    var savedForceNotFullscreenFlag: Int = 0
    var savedFullscreenFlag: Int = 0

    /**
     * Registered only when wechatShare is configured; onDestroy unregisters it when it is
     * non-null.
     */
    var receiver: BroadcastReceiver? = null

    /**
     * When set, a scanned string is passed to this callback instead of to handleScanResult.
     */
    var stringCallback: ResultCallback<String>? = null

    /**
     * Receives the picked contact as JSON, or onFailure when the pick is cancelled or the lookup
     * throws.
     */
    var jsonCallback: ResultCallback<JSONObject>? = null

    /**
     * FLAG_KEEP_SCREEN_ON is added only when enabled in config and is not cleared anywhere in this
     * class, so it lasts for the window's lifetime.
     */
    fun applyKeepScreenOn() {
        val keepScreenOn = AppGlobals.config?.keepScreenOn
        if (keepScreenOn?.enable == true) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Returns early when the update config or shareHandler is missing, or when the reported
     * version is empty. The dialog is shown only when ImageUtils.compareVersions returns true for
     * the reported version against the installed versionName.
     */
    fun checkForUpdate() {
        val androidUpdate = AppGlobals.config?.androidUpdate
        if (androidUpdate == null || AppGlobals.shareHandler == null) {
            return
        }
        val currentVersionName = packageManager.getPackageInfo(packageName, 0).versionName!!
        val shareHandler = AppGlobals.shareHandler!!

        val version = shareHandler.androidUpdateVersion
        val packageSize = shareHandler.androidUpdatePackageSize
        val desc = shareHandler.androidUpdateDesc

        if (version == "") {
            return
        }

        if (ImageUtils.compareVersions(version, currentVersionName)) {
            // The package size is divided by 1024 twice to show megabytes; for example, 5242880
            // becomes 5.
            var text = "检测到新版本" + version + "发布，大小" + packageSize / 1024 / 1024 + "MB\n"
            text += "\n更新说明：\n"
            text += if (desc != "") desc else "（无）"

            // With force set, the text says the update is mandatory, and the cancel button quits
            // the app instead of only closing the dialog.
            if (AppGlobals.config?.androidUpdate?.force == true) {
                text += "\n\n本次更新为强制更新"
            }

            val dialog = alert(text, "提示") {
                positiveButton("更新") {
                    downloadApk(this@MainActivity, AppGlobals.shareHandler!!.androidUpdatePackageUrl)
                }
                negativeButton("取消") {
                    if (AppGlobals.config?.androidUpdate?.force == true) {
                        dispatchAction(this@MainActivity, ActionItem(ActionType.quit))
                    }
                }
            }
            // Not cancelable, so the back key and outside taps cannot dismiss it; the user must
            // pick one of the two buttons.
            dialog.isCancelable = false
            dialog.show()
        }
    }

    /**
     * Without a drawer config, the drawer is locked closed and nothing else is set up. Otherwise
     * it colours the header and menu with the drawer colours and adds one menu item per configured
     * action.
     */
    fun setupDrawer() {
        val drawer = AppGlobals.config?.drawer
        if (drawer == null) {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            return
        }

        // For this app the drawer cannot be swiped open; it is unlocked only while it is open
        if (AppGlobals.config!!.base.appKey == "nuk83pcE5em44LJNjPvVQY") {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

            drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

                override fun onDrawerOpened(drawerView: View) {
                    drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                }

                override fun onDrawerClosed(drawerView: View) {
                    drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                }

                override fun onDrawerStateChanged(newState: Int) {}
            })
        }

        if (!drawer.showAppIcon) {
            appIconView?.visibility = View.GONE
        }

        // Name and subtitle are joined by a single space, so an empty subtitle leaves a trailing
        // space.
        appNameView?.text = AppGlobals.config!!.base.name + ' ' + AppGlobals.config!!.base.subtitle
        // Color.parseColor throws IllegalArgumentException on a malformed string, so
        // foregroundColor and backgroundColor must be valid colour strings such as "#RRGGBB".
        appNameView?.let { it.textColor = Color.parseColor(drawer.foregroundColor) }

        // One state spec that matches items which are not selected, giving them the drawer's
        // foreground colour for both text and icon tint.
        val navigationViewColorStateList = ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_selected)),
            intArrayOf(Color.parseColor(drawer.foregroundColor))
        )
        navigationView?.setItemTextColor(navigationViewColorStateList)
        navigationView?.setItemIconTintList(navigationViewColorStateList)
        navigationView?.let { it.backgroundColor = Color.parseColor(drawer.backgroundColor) }

        val menu = navigationView?.menu
        var index = 0
        // Each item's id is its position in drawer.actions, and the selection listener below uses
        // that id to find the action again, so ids and list order must stay in step.
        for (item in drawer.actions) {
            var menuItem: MenuItem? = null
            if (menu != null) {
                menuItem = menu.add(Menu.NONE, index, Menu.NONE, item.title)
            }
            var code = item.icon
            // An icon code of null or 0 falls back to the default icon for the action's type.
            if (code == null || code == 0) {
                code = toIconCode(item.type)
            }

            // The index advances on every pass, even when menu is null, so ids stay equal to list
            // positions.
            index++

            if (menuItem != null) {
                val drawable = IconicsDrawable(this)
                // The code is drawn as a single character of the icon font, 24dp wide, in the
                // drawer's foreground colour.
                drawable.icon(code.toChar(), IconFont.iconTypeface)
                drawable.color(IconicsColor.parse(drawer.foregroundColor))
                drawable.size(IconicsSize.dp(24))

                menuItem.icon = drawable
            }
        }

        navigationView?.setNavigationItemSelectedListener {
            drawerLayout?.closeDrawers()

            // Reads the config again on every tap, and it.itemId is the list index assigned above.
            val action = AppGlobals.config!!.drawer!!.actions[it.itemId]
            val item = ActionItem(action.type, action.url)
            dispatchAction(this@MainActivity, item)
            // Returning true marks the tapped item as selected.
            return@setNavigationItemSelectedListener true
        }
    }

    /**
     * Places a RelativeLayout and a hidden fullscreen container inside mainBody. The
     * RelativeLayout holds an optional 40dp toolbar at the top, an optional bottom tab bar, and
     * the pager between them.
     */
    fun setupLayout() {
        val container = RelativeLayout(this)
        container.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        mainBody?.addView(container)

        // Added to mainBody after the page container, so when it is made visible it draws on top
        // of the pages.
        fullScreenContainer = FrameLayout(this)
        fullScreenContainer?.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        fullScreenContainer?.visibility = View.GONE
        mainBody?.addView(fullScreenContainer!!)

        if (AppGlobals.config?.appBar?.enable == true) {
            toolbar = createToolbar(this)
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(40)
            )
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            toolbar?.layoutParams = layoutParams
            container.addView(toolbar)
            // Makes the toolbar the activity's action bar, so the title and options menu are shown
            // in it.
            setSupportActionBar(toolbar)
        }

        if (AppGlobals.config?.bottomTabBar != null) {
            bottomNavigationBar = createBottomNavigation(this)
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            bottomNavigationBar?.layoutParams = layoutParams
            container.addView(bottomNavigationBar)
        }
        // The pager sits below the toolbar and above the tab bar when they exist; otherwise it is
        // pinned to the container's edges. For example, with only a toolbar it spans from the
        // toolbar's bottom to the container's bottom.
        pageContainer = createPager(this)
        val layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        if (toolbar != null) {
            layoutParams.addRule(RelativeLayout.BELOW, toolbar!!.id)
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }
        if (bottomNavigationBar != null) {
            layoutParams.addRule(RelativeLayout.ABOVE, bottomNavigationBar!!.id)
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        pageContainer?.layoutParams = layoutParams
        container.addView(pageContainer)
    }

    /**
     * Switches to landscape only when the screen is currently in portrait. The two flag bits must
     * be saved before they are changed, or restoreOrientation would put back the fullscreen state
     * instead of the earlier one.
     */
    fun enableFullscreenMode() {
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        savedForceNotFullscreenFlag = window.attributes.flags.and(
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        )
        savedFullscreenFlag = window.attributes.flags.and(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Maps the configured orientation as follows: portrait stays portrait, auto becomes
     * unspecified, and any other value, including a missing config, becomes landscape.
     */
    fun restoreOrientation() {
        val orientation = AppGlobals.config?.base?.orientation;
        if (orientation != ScreenOrientation.portrait) {
            val notAuto = AppGlobals.config?.base?.orientation != ScreenOrientation.auto;
            if (notAuto) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Clears fullscreen, then adds back whatever bits were saved. If FLAG_FULLSCREEN was set
        // before entering, savedFullscreenFlag holds it and it returns; if not, 0 is added and the
        // window stays non-fullscreen.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(savedForceNotFullscreenFlag)
        window.addFlags(savedFullscreenFlag)
    }

    /**
     * setContentView must come first because every findViewById below searches that layout, and
     * setupLayout and setupDrawer then use the fields found here.
     */
    fun initViews() {
        setContentView(ansaiwaimai.a.R.layout.activity_main)

        drawerLayout = findViewById(ansaiwaimai.a.R.id.container)
        mainBody = findViewById(ansaiwaimai.a.R.id.main_body)
        navigationView = findViewById(ansaiwaimai.a.R.id.drawer)
        headerView = navigationView?.getHeaderView(0)
        appIconView = headerView?.findViewById(ansaiwaimai.a.R.id.app_icon)
        appNameView = headerView?.findViewById(ansaiwaimai.a.R.id.app_name)

        setupLayout()
        setupDrawer()
        applyStatusBar(this)

        requestStoragePermissions()

        if (AppGlobals.config?.wechatShare != null) {
            receiver = registerRefreshReceiver(this)
        }
        if (AppGlobals.config?.qqShare != null) {
            shareToQq(this)
        }

        // The intro check runs on a background thread, so IntroActivity may start after the expiry
        // dialog, the update dialog and the ad screen that follow.
        showIntroIfNeeded(false)
        checkAppExpiry()
        checkForUpdate()
        showAd()
        applyKeepScreenOn()
    }

    /**
     * Acts only when getui is configured. initGetui runs whether or not the permissions are
     * already held; any missing ones are then requested with code 2001, and the answer goes to
     * EasyPermissions through onRequestPermissionsResult.
     */
    fun requestStoragePermissions() {
        if (AppGlobals.config?.getui != null) {
            val perms = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
            if (EasyPermissions.hasPermissions(this, *perms)) {
                initGetui()
            } else {
                initGetui()
                EasyPermissions.requestPermissions(this, "需要权限", 2001, *perms)
            }

        }
    }

    /**
     * Undoes showCustomView: it restores orientation and window flags, hides and empties
     * fullScreenContainer, and clears both callbacks so that handleBackPress no longer treats back
     * as leaving fullscreen.
     */
    fun exitFullscreen() {
        restoreOrientation()

        rootLayout?.visibility = View.VISIBLE
        fullScreenContainer?.visibility = View.GONE
        fullScreenContainer?.removeAllViews()

        customViewCallback = null
        x5CustomViewCallback = null
    }

    /**
     * Does nothing without a drawer config or a drawer layout; otherwise it switches the left
     * drawer between open and closed.
     */
    fun toggleDrawer() {
        if (AppGlobals.config?.drawer == null) return
        val layout = drawerLayout ?: return

        if (layout.isDrawerOpen(Gravity.LEFT)) {
            layout.closeDrawer(Gravity.LEFT)
        } else {
            layout.openDrawer(Gravity.LEFT)
        }
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The current tab sees every result first, and the request code then picks the handler
        // below.
        currentTab()?.onActivityResult(requestCode, resultCode, data)

        // These request codes are handed to the Tencent SDK, with the login listener for the first
        // and the share listener for the other two.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, AppGlobals.qqLoginListener)
        } else if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, AppGlobals.qqShareListener)
        } else if (requestCode == AppGlobals.requestCodeScan) {
            // Only a successful result that carries a "result" string is used; a cancelled scan is
            // dropped without calling stringCallback.
            if (resultCode == RESULT_OK && data != null) {
                val bundle = data.extras
                val code = bundle?.getString("result")

                if (code != null) {
                    if (stringCallback == null) {
                        handleScanResult(code)
                    } else {
                        stringCallback?.onSuccess(code)
                    }
                }
            }
        } else if (requestCode == 3001) {
            // 3001 is the code used by showAd, and the ad screen can return a "linkUrl" that is
            // opened inside the app.
            if (resultCode == RESULT_OK && data != null) {
                val bundle = data.extras
                val url = bundle?.getString("linkUrl")
                if (url != null) {
                    openUrl(url)
                }
            }
        } else if (requestCode == AppGlobals.requestCodeContact) {
            // The last path segment of the picked contact URI is used as the contact _id. The
            // contact row is queried first, then that contact's name, phone and email rows.
            if (resultCode == RESULT_OK && data != null) {
                val emails = ArrayList<String>()
                val phones = ArrayList<String>()
                var phoneNumber = ""
                var email = ""
                var contactId = ""
                var displayName = ""
                var givenName = ""
                var familyName = ""
                var result = false
                var cursor: Cursor? = null
                try {
                    val uri: Uri? = data.data
                    val contactData = uri?.lastPathSegment
                    cursor = this.contentResolver.query(
                        ContactsContract.Contacts.CONTENT_URI,
                        null,
                        "_id=?",
                        arrayOf(contactData),
                        null
                    )
                    // A null cursor makes the !! throw, and the catch turns that into onFailure;
                    // an empty cursor leaves result false, which also ends in onFailure.
                    if (cursor!!.moveToFirst()) {
                        result = true
                        contactId = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Contacts._ID)
                        )
                        // Name rows are sorted by data2, and each pass of the loop overwrites all
                        // three fields, so the last name row wins; a null column becomes an empty
                        // string.
                        val nameCursor = this.contentResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            "mimetype = ? AND contact_id = $contactId",
                            arrayOf("vnd.android.cursor.item/name"),
                            "data2"
                        )!!
                        while (nameCursor.moveToNext()) {
                            // 读取名字
                            givenName = nameCursor.getString(nameCursor.getColumnIndex("data2")) ?: ""

                            // 读取姓氏
                            familyName = nameCursor.getString(nameCursor.getColumnIndex("data3")) ?: ""

                            // 读取显示名
                            displayName = nameCursor.getString(nameCursor.getColumnIndex("data1")) ?: ""
                        }
                        nameCursor.close()

                        val phoneCursor = this.contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                            arrayOf(contactId),
                            null
                        )!!
                        // Every phone row of the contact is added to the list in query order.
                        while (phoneCursor.moveToNext()) {
                            phoneNumber =
                                phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            phones.add(phoneNumber)
                        }

                        phoneCursor.close()

                        val emailCursor = this.contentResolver.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                            arrayOf(contactId),
                            null
                        )!!

                        while (emailCursor.moveToNext()) {
                            email =
                                emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                            emails.add(email)
                        }
                        emailCursor.close()
                    }
                } catch (e: Exception) {
                    Log.v(AppGlobals.logTag, "onActivityResult exception: $e")
                    result = false
                } finally {
                    cursor?.close()
                    // The callback is called from finally, so it runs after both the normal path
                    // and a caught exception. The JSON keys are id, name, familyName, GivenName,
                    // phones and emails.
                    if (result) {
                        val json = org.json.JSONObject()
                        json.put("id", contactId)
                        json.put("name", displayName)
                        json.put("familyName", familyName)
                        json.put("GivenName", givenName)
                        json.put("phones", org.json.JSONArray(phones))
                        json.put("emails", org.json.JSONArray(emails))

                        jsonCallback?.onSuccess(json)
                    } else {
                        jsonCallback?.onFailure()
                    }
                }
            } else {
                // A cancelled pick, or one without data, reports onFailure.
                jsonCallback?.onFailure()
            }
        }
    }

    override fun onBackPressed() {
        // KEYCODE_UNKNOWN marks a call that came from onBackPressed, so handleBackPress finishes
        // through super.onBackPressed instead of onKeyDown.
        handleBackPress(KeyEvent.KEYCODE_UNKNOWN, null)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Logs the whole config as tab-indented JSON before super.onCreate runs.
        Log.v(AppGlobals.logTag, AppGlobals.configAdapter.indent("\t").toJson(AppGlobals.config))

        super.onCreate(savedInstanceState)

        initViews()
    }

    override fun onDestroy() {
        // Unregisters the share receiver if one was registered. Then it tears down every non-null
        // page in the shared AppGlobals.pages: it detaches the page from its parent, drops its
        // child views and destroys its web views.
        super.onDestroy()

        val receiver = this.receiver
        if (receiver != null) {
            unregisterReceiver(receiver)
        }

        for (tab in AppGlobals.pages) {
            if (tab != null) {
                removeFromParent(tab)

                tab.removeAllViews()
                tab.destroyWebViews()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Pauses the web views of every page, not only the visible tab; onResume mirrors this.
        for (tab in AppGlobals.pages) {
            if (tab != null) {
                tab.pauseWebViews()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        for (tab in AppGlobals.pages) {
            if (tab != null) {
                tab.resumeWebViews()
            }
        }
    }

    public override fun onStart() {
        // AppGlobals.mainActivity points at this activity only between onStart and onStop, and is
        // null otherwise.
        AppGlobals.mainActivity = this@MainActivity
        super.onStart()
    }

    public override fun onStop() {
        AppGlobals.mainActivity = null
        super.onStop()
    }

    /**
     * Both EasyPermissions callbacks do nothing, because initGetui has already run before the
     * request.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    fun handleScanResult(code: String) {
        if (code.startsWith("http://") ||
            code.startsWith("https://")
        ) {
            openInApp(ActionItem(ActionType.openInApp, code))
        } else if (handleSpecialScheme(this, code)) {
        } else if (handleSuperUrl(code)) {
        } else {
            if (code.contains("://")) {
                openInBrowser(this, ActionItem(ActionType.openInBrowser, code))
            } else {
                val intent = Intent(this, ShowTextActivity::class.java)
                intent.putExtra("info", code)
                intent.putExtra("title", "扫描结果")
                ContextCompat.startActivity(this, intent, null)
            }
        }
    }

    /**
     * Reads every contact on the calling thread, running three extra queries per contact for
     * names, phones and emails, and delivers one JSONArray with one object per contact. Any
     * exception skips onSuccess and calls onFailure instead, so no partial array is delivered.
     */
    fun readContacts(callback: ResultCallback<JSONArray>?) {
        val result = JSONArray()
        var cursor: Cursor? = null
        try {
            cursor = this.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null
            )

            while (cursor!!.moveToNext()) {
                val emails = ArrayList<String>()
                val phones = ArrayList<String>()
                val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))

                var givenName = ""
                var familyName = ""
                var displayName = ""
                val nameCursor = this.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI, null,
                    "mimetype = ? AND contact_id = $contactId",
                    arrayOf("vnd.android.cursor.item/name"),
                    "data2"
                )!!
                // Same last-row-wins rule for names as the contact pick in onActivityResult.
                while (nameCursor.moveToNext()) {
                    // 读取名字
                    givenName = nameCursor.getString(nameCursor.getColumnIndex("data2")) ?: ""

                    // 读取姓氏
                    familyName = nameCursor.getString(nameCursor.getColumnIndex("data3")) ?: ""

                    // 读取显示名
                    displayName = nameCursor.getString(nameCursor.getColumnIndex("data1")) ?: ""
                }
                nameCursor.close()

                val phoneCursor = this.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    arrayOf(contactId),
                    null
                )!!
                while (phoneCursor.moveToNext()) {
                    val phone =
                        phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    phones.add(phone)
                }
                phoneCursor.close()

                val emailCursor = this.contentResolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                    arrayOf(contactId),
                    null
                )!!

                while (emailCursor.moveToNext()) {
                    val email =
                        emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                    emails.add(email)
                }
                emailCursor.close()

                val json = org.json.JSONObject()
                json.put("id", contactId)
                json.put("name", displayName)
                json.put("familyName", familyName)
                json.put("GivenName", givenName)
                json.put("phones", org.json.JSONArray(phones))
                json.put("emails", org.json.JSONArray(emails))

                result.put(json)
            }
            callback?.onSuccess(result)
        } catch (e: java.lang.Exception) {
            callback?.onFailure()
        } finally {
            cursor?.close()
        }
    }

    /**
     * Opens the URL inside the app through dispatchAction; onActivityResult uses it for the ad
     * screen's link.
     */
    fun openUrl(url: String) {
        dispatchAction(this, ActionItem(ActionType.openInApp, url))
    }

    /**
     * Reads on a background thread whether the intro was shown. IntroShowedUpdater writes what it
     * finds into the AtomicReference, which carries the value out of the database block. With
     * force true, or when the value stays null, IntroActivity starts on the UI thread.
     */
    fun showIntroIfNeeded(force: Boolean) {
        if (AppGlobals.config?.introduction == null) {
            return
        }

        doAsync {
            val introShowed = AtomicReference<Int?>(null)
            database(this@MainActivity).use(IntroShowedUpdater(introShowed))

            if (force || introShowed.get() == null) {
                uiThread {
                    val intent = Intent(this@MainActivity, IntroActivity::class.java)
                    this@MainActivity.startActivity(intent)
                }
            }
        }
    }

    fun showAd() {
        // The ad screen is started for a result with code 3001, and it fades in and out instead of
        // using the default transition.
        if (AppGlobals.config?.adScreen != null) {
            val intent = Intent(this, AdActivity::class.java)
            startActivityForResult(intent, 3001)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    fun checkAppExpiry() {
        if (AppGlobals.shareHandler == null) {
            return
        }
        val plugin = AppGlobals.shareHandler!!
        var alertText = "你的应用已到期\n请联系开发商更新服务"
        if (plugin.isDeleted) {
            alertText = "你的应用已被删除"
        } else if (plugin.isDisabled) {
            alertText = "你的应用已被禁用"
        } else {
            // Times are compared in seconds: now is milliseconds divided by 1000. For example,
            // with start 1000 and end 2000, now 1500 clears the text and no dialog shows, while
            // now 2500 keeps the expiry text. When productStartAt is 0 the default expiry text
            // stays, so the dialog is shown.
            val now = System.currentTimeMillis() / 1000

            if (plugin.productStartAt != 0L) {
                if (now < plugin.productStartAt) {
                    alertText = "你的应用已到期\n请联系开发商更新服务"
                } else if (now > plugin.productEndAt) {
                    alertText = "你的应用已到期\n请联系开发商更新服务"
                } else {
                    alertText = ""
                }
            }
        }
        // Both confirming and cancelling the warning quit the app.
        if (alertText != "") {
            alert(alertText, "警告") {
                positiveButton(android.R.string.yes) {
                    dispatchAction(this@MainActivity, ActionItem(ActionType.quit))
                }
                onCancelled {
                    dispatchAction(this@MainActivity, ActionItem(ActionType.quit))
                }
            }.show()
        }
    }

    /**
     * Enters fullscreen, hides rootLayout and shows the web page's view in fullScreenContainer.
     * Storing the callback is what makes the next back press dismiss the view.
     */
    fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        enableFullscreenMode()

        rootLayout?.visibility = View.GONE
        fullScreenContainer?.visibility = View.VISIBLE
        fullScreenContainer?.addView(view)
        customViewCallback = callback
    }

    /**
     * Same steps as the overload above, but for the X5 client's callback type, which is stored in
     * its own field.
     */
    fun showCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback) {
        enableFullscreenMode()

        rootLayout?.visibility = View.GONE
        fullScreenContainer?.visibility = View.VISIBLE
        fullScreenContainer?.addView(view)
        x5CustomViewCallback = callback
    }

    /**
     * A keyCode of KEYCODE_UNKNOWN means the call came from onBackPressed; any other value came
     * from a key event, and the default handling then goes through onKeyDown with that event.
     * Fullscreen custom views are dismissed first, and the androidQuit config then decides what
     * back does.
     */
    fun handleBackPress(keyCode: Int, event: KeyEvent?) {
        if (customViewCallback != null) {
            // onCustomViewHidden notifies the web view; the callback fields stay set until
            // exitFullscreen clears them.
            customViewCallback?.onCustomViewHidden()
            return
        }

        if (x5CustomViewCallback != null) {
            x5CustomViewCallback?.onCustomViewHidden()
            return
        }

        if (AppGlobals.config?.androidQuit != null) {
            // single_confirm asks before every exit, even when the tab could still go back.
            if (AppGlobals.config!!.androidQuit!!.type == ClickType.single_confirm) {
                AlertDialog.Builder(this).setTitle("退出确认")
                    .setMessage("确定要退出" + AppGlobals.config!!.base.name + "?")
                    .setNegativeButton("取消") { dialogInterface, _ -> dialogInterface.dismiss() }
                    .setPositiveButton("确定") { dialogInterface, _ ->
                        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                            super.onBackPressed()
                        } else {
                            super.onKeyDown(keyCode, event)
                        }

                        dialogInterface.dismiss()
                    }.create().show()
            } else if (AppGlobals.config!!.androidQuit!!.type == ClickType.double_tap) {
                val now = System.currentTimeMillis()
                // Two presses within 500 ms quit. For example, a press at 1000 stores 1000; a
                // press at 1400 passes because 1500 > 1400, so the app quits. A press at 1600
                // instead goes back in the tab and restarts the window from 1600.
                if (lastBackPressTime + 500 > now) {
                    if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                        super.onBackPressed()
                    } else {
                        super.onKeyDown(keyCode, event)
                    }
                    lastBackPressTime = 0L
                } else {
                    val tab = currentTab()
                    if (tab != null && tab.canGoBack()) {
                        tab.goBack()
                    }

                    lastBackPressTime = now
                }
            } else {
                // Other quit types go back in the tab when they can and ask to quit only at its
                // first page. KeyEventDialogBuilder receives the key code and event so the dialog
                // can exit the same way.
                val tab = currentTab()
                if (tab != null && tab.canGoBack()) {
                    tab.goBack()
                } else {
                    alert(
                        "确定要退出" + AppGlobals.config!!.base.name + "？",
                        "退出确认",
                        KeyEventDialogBuilder(this, keyCode, event)
                    ).show()
                }
            }
        } else {
            // Without a quit config, back first navigates within the current tab; the default back
            // or key handling runs only when the tab cannot go back or there is no tab.
            val tab = currentTab()
            if (tab != null) {
                if (tab.canGoBack()) {
                    tab.goBack()
                } else {
                    if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                        super.onBackPressed()
                    } else {
                        super@MainActivity.onKeyDown(keyCode, event)
                    }
                }
            } else {//tab == null
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                    super.onBackPressed()
                } else {
                    super@MainActivity.onKeyDown(keyCode, event)
                }
            }
        }
    }

    // Lets the exit dialog handlers reach the superclass back handling
    internal fun superOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * Passes back the superclass's result, which tells whether the key was handled.
     */
    internal fun superOnKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }
}
