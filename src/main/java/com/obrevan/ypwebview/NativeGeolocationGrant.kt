/*
 * Permission listener that, once the app's location permission is granted, lets the web origin use
 * geolocation in the platform WebView and remembers that choice.
 */
package com.obrevan.ypwebview

import android.webkit.GeolocationPermissions
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener

class NativeGeolocationGrant(val callback: GeolocationPermissions.Callback, val origin: String) : CheckRequestPermissionListener {

    override fun onPermissionOk(request: Permission?) {
        callback.invoke(origin, true, true)
    }

    override fun onPermissionDenied(request: Permission?) {

    }
}
