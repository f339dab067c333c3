package com.obrevan.ypwebview

import android.webkit.GeolocationPermissions
import d.f.a.a.f.a_2

class NativeGeolocationGrant(val callback: GeolocationPermissions.Callback, val origin: String) : a_2 {

    override fun b(request: d.f.a.a.e.a_2?) {
        callback.invoke(origin, true, true)
    }

    override fun a(request: d.f.a.a.e.a_2?) {

    }
}
