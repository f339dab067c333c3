/*
 * Sets up the app process and tracks the current activity. onCreate stores the application
 * context, loads the icon fonts and registers lifecycle callbacks. It then starts permissions, the
 * X5 web core, push and the updater, and starts analytics only when keys are configured. The
 * callbacks point the companion's currentActivity at the latest created, started or resumed
 * activity, clear it on pause, and apply keep-screen-on at resume. The companion accessors expose
 * both values globally; they are null until set.
 */
package com.obrevan.hello

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import app.ui.AppGlobals
import app.ui.FileDownloader
import app.ui.IconFont
import androidx.multidex.MultiDex
import com.mikepenz.iconics.Iconics
import app.push.initJPush
import com.tencent.smtt.sdk.QbSdk
import com.tencent.stat.StatService
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.xuexiang.xupdate.XUpdate
import com.qw.soul.permission.SoulPermission

class MainApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed in attachBaseContext, before onCreate loads classes that may
        // sit in secondary dex files.
        MultiDex.install(this)
    }

    private fun initUmeng() {
        // Umeng starts only when the Android key is non-empty and an umeng section exists.
        // AppGlobals.config must already be loaded, or the !! throws here.
        if (AppGlobals.config!!.setting.umengAppKeyAndroid != "" && AppGlobals.config!!.umeng != null) {
            UMConfigure.init(this, AppGlobals.config!!.setting.umengAppKeyAndroid, "default", UMConfigure.DEVICE_TYPE_PHONE, null)
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        }
    }

    private fun initUpdate() {
        val updater = XUpdate.get()
        updater.debug(true)
        updater.isWifiOnly(false)
        updater.isGet(true)
        updater.isAutoMode(false)
        // The shared failure listener only reads the error code.
        updater.setOnUpdateFailureListener(UpdateFailureListener)
        updater.supportSilentInstall(false)
        updater.setIUpdateHttpService(FileDownloader())
        updater.init(this@MainApplication)
    }

    private fun initStatService() {
        if (AppGlobals.config!!.setting.mtaAppKeyAndroid != "" && AppGlobals.config!!.mta != null) {
            StatService.registerActivityLifecycleCallbacks(this@MainApplication)
        }
    }

    private fun registerActivityCallbacks() {
        this.registerActivityLifecycleCallbacks(
            object : ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                    // Created, started and resumed all overwrite currentActivity, so the most
                    // recent of these calls decides its value.
                    currentActivity = activity
                }

                override fun onActivityPaused(activity: Activity) {
                    // Between one activity's pause and the next start or resume, currentActivity
                    // is null.
                    currentActivity = null
                }

                override fun onActivityResumed(activity: Activity) {
                    currentActivity = activity
                    // Applied at each resume, so the flag is set again on every activity that
                    // comes to the front.
                    this@MainApplication.delegateKeepScreenOn(activity)
                }

                override fun onActivityStarted(activity: Activity) {
                    currentActivity = activity
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

            }
        )
    }

    private fun initTbsX5() {
        QbSdk.setDownloadWithoutWifi(true)
        QbSdk.setTbsListener(X5TbsListener())
        // The listener and callback are set before initX5Environment so they are in place when
        // initialization starts.
        QbSdk.initX5Environment(applicationContext, X5InitCallback())
    }

    override fun onCreate() {
        Log.v(AppGlobals.logTag, "MainApplication.onCreate")
        super.onCreate()
        // Set before every other initializer in this method, so applicationContext() is non-null
        // from here on.
        appContext = this
        Iconics.init(applicationContext)
        Iconics.registerFont(IconFont())
        registerActivityCallbacks()
        SoulPermission.init(this)
        initTbsX5()
        initJPush()
        initUpdate()
        // initUmeng and initStatService dereference AppGlobals.config with !!, so config must be
        // loaded before this point.
        initUmeng()
        initStatService()
    }

    private fun delegateKeepScreenOn(activity: Activity) {
        // A null config or keepScreenOn section, or enable = false, leaves the window unchanged.
        // Nothing here clears the flag.
        AppGlobals.config?.keepScreenOn?.let {
            if (it.enable) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    companion object {

        /**
         * Updated by the callbacks registered in registerActivityCallbacks; null before the first
         * activity is created.
         */
        var currentActivity: Activity? = null

        /**
         * Assigned in onCreate; null before that.
         */
        var appContext: Context? = null

        fun activity(): Activity? {
            return currentActivity
        }

        fun applicationContext(): Context? {
            return appContext
        }
    }
}
