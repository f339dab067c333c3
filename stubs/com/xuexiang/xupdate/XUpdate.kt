// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): the global setup the app configures
// (its IUpdateHttpService does the downloading) and newBuild(..).build().download(url, listener).
package com.xuexiang.xupdate

import android.app.Application
import android.content.Context
import com.xuexiang.xupdate.listener.OnUpdateFailureListener
import com.xuexiang.xupdate.proxy.IUpdateHttpService

class XUpdate private constructor() {
    var application: Application? = null
        private set
    var updateHttpService: IUpdateHttpService? = null
        private set
    var onUpdateFailureListener: OnUpdateFailureListener? = null
        private set

    // Settings of XUpdate's own version check, which the app never starts: taken and kept, nothing more.
    val settings = mutableMapOf<String, Boolean>()

    fun debug(isDebug: Boolean): XUpdate = apply { settings["debug"] = isDebug }

    fun isAutoMode(isAutoMode: Boolean): XUpdate = apply { settings["isAutoMode"] = isAutoMode }

    fun isGet(isGet: Boolean): XUpdate = apply { settings["isGet"] = isGet }

    fun isWifiOnly(isWifiOnly: Boolean): XUpdate = apply { settings["isWifiOnly"] = isWifiOnly }

    fun supportSilentInstall(supportSilentInstall: Boolean): XUpdate =
        apply { settings["supportSilentInstall"] = supportSilentInstall }

    fun setOnUpdateFailureListener(listener: OnUpdateFailureListener): XUpdate =
        apply { onUpdateFailureListener = listener }

    fun setIUpdateHttpService(updateHttpService: IUpdateHttpService): XUpdate =
        apply { this.updateHttpService = updateHttpService }

    fun init(application: Application) {
        this.application = application
    }

    companion object {
        private val instance = XUpdate()

        @JvmStatic
        fun get(): XUpdate = instance

        @JvmStatic
        fun newBuild(context: Context): UpdateManager.Builder = UpdateManager.Builder(context)
    }
}
