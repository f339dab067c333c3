// Stand-in for SoulPermission (com.qw.soul.permission, not served by any registry): checks a permission with the
// platform and, when it is not held, requests it from the activity in front through a small headless fragment,
// then calls the listener back with the result. SoulPermission.init(application) lets it follow the activity in
// front (the library does that by itself from a manifest provider; this stand-in is told by the app).
package com.qw.soul.permission

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import java.lang.ref.WeakReference

class SoulPermission private constructor() {
    private var application: Application? = null
    private var topActivity: WeakReference<Activity>? = null

    private fun attach(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                topActivity = WeakReference(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                topActivity = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun checkAndRequestPermission(permission: String, listener: CheckRequestPermissionListener) {
        val activity = topActivity?.get()?.takeUnless { it.isFinishing }
        val context: Context? = activity ?: application
        if (context != null &&
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionOk(Permission())
            return
        }
        if (activity == null) {
            listener.onPermissionDenied(Permission())
            return
        }
        val fragment = PermissionFragment()
        fragment.permission = permission
        fragment.listener = listener
        @Suppress("DEPRECATION")
        activity.fragmentManager.beginTransaction().add(fragment, PermissionFragment.TAG).commitNow()
        @Suppress("DEPRECATION")
        fragment.requestPermissions(arrayOf(permission), PermissionFragment.REQUEST_CODE)
    }

    companion object {
        private val instance = SoulPermission()

        @JvmStatic
        fun getInstance(): SoulPermission = instance

        @JvmStatic
        fun init(application: Application) = instance.attach(application)
    }
}
