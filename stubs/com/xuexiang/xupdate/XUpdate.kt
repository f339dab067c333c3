// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): the global setup the app configures
// (its IUpdateHttpService does the downloading) and newBuild(..).build().download(url, listener).
package com.xuexiang.xupdate

import android.app.Application
import android.content.Context
import com.xuexiang.xupdate.listener.OnUpdateFailureListener
import com.xuexiang.xupdate.proxy.IUpdateHttpService

class XUpdate private constructor() {
    var updateHttpService: IUpdateHttpService? = null
        private set

    // Settings of XUpdate's own version check, which the app never starts: taken, nothing more.
    fun debug(isDebug: Boolean): XUpdate = this

    fun isAutoMode(isAutoMode: Boolean): XUpdate = this

    fun isGet(isGet: Boolean): XUpdate = this

    fun isWifiOnly(isWifiOnly: Boolean): XUpdate = this

    fun supportSilentInstall(supportSilentInstall: Boolean): XUpdate = this

    fun setOnUpdateFailureListener(listener: OnUpdateFailureListener): XUpdate = this

    fun setIUpdateHttpService(updateHttpService: IUpdateHttpService): XUpdate =
        apply { this.updateHttpService = updateHttpService }

    fun init(application: Application) {
    }

    companion object {
        private val instance = XUpdate()

        @JvmStatic
        fun get(): XUpdate = instance

        @JvmStatic
        fun newBuild(context: Context): UpdateManager.Builder = UpdateManager.Builder(context)
    }
}
