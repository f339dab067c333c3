/*
 * Same grant as NativeGeolocationGrant, but for the X5 web view's callback: after permission is
 * granted, the origin is allowed and the choice retained.
 */
package com.obrevan.ypwebview

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener

class X5GeolocationGrant(val callback: GeolocationPermissionsCallback, val origin: String) : CheckRequestPermissionListener {

    override fun onPermissionOk(request: Permission?) {
        callback.invoke(origin, true, true)
    }

    override fun onPermissionDenied(request: Permission?) {

    }
}
