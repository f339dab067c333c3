/*
 * Logs each X5 core download, install and progress event at verbose level under AppGlobals.logTag.
 * Codes and progress values are printed raw, and no event changes any state.
 */
package com.obrevan.hello

import android.util.Log
import app.ui.AppGlobals
import com.tencent.smtt.sdk.TbsListener

/**
 * X5 (TBS) core download/install progress, set by MainApplication.initTbsX5 through QbSdk.setTbsListener.
 */
class X5TbsListener : TbsListener {
    override fun onDownloadFinish(code: Int) {
        Log.v(AppGlobals.logTag, "x5 onDownloadFinish: $code")
    }

    override fun onInstallFinish(code: Int) {
        Log.v(AppGlobals.logTag, "x5 onInstallFinish: $code")
    }

    override fun onDownloadProgress(progress: Int) {
        Log.v(AppGlobals.logTag, "x5 onDownloadProgress: $progress")
    }
}
