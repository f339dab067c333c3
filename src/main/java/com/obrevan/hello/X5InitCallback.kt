/*
 * Receives the X5 initialization results and only logs them at verbose level under
 * AppGlobals.logTag. The isX5Core flag is printed unchanged, and nothing else acts on it.
 */
package com.obrevan.hello

import android.util.Log
import app.ui.AppGlobals
import com.tencent.smtt.sdk.QbSdk

/**
 * Result of QbSdk.initX5Environment, started by MainApplication.initTbsX5.
 */
class X5InitCallback : QbSdk.PreInitCallback {
    override fun onCoreInitFinished() {
        Log.v(AppGlobals.logTag, "x5 onCoreInitFinished")
    }

    override fun onViewInitFinished(isX5Core: Boolean) {
        Log.v(AppGlobals.logTag, "x5 onViewInitFinished: $isX5Core")
    }
}
