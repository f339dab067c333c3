/*
 * Hands every lifecycle call of this Android service to the GTServiceManager singleton, so the
 * push SDK's logic runs inside this service.
 */
package com.obrevan.hello.push

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.GTServiceManager

/**
 * The service the Getui push connection runs in (named by initGetui)
 */
class GetuiPushService : Service() {

    override fun onCreate() {
        super.onCreate()
        GTServiceManager.getInstance().onCreate(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The base class result is discarded, so the restart mode comes from the manager.
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return GTServiceManager.getInstance().onBind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        GTServiceManager.getInstance().onDestroy()
    }
}
