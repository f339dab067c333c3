package com.obrevan.ypwebview

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import d.f.a.a.f.a_2

class X5GeolocationGrant(val callback: GeolocationPermissionsCallback, val origin: String) : a_2 {

    override fun b(request: d.f.a.a.e.a_2?) {
        callback.invoke(origin, true, true)
    }

    override fun a(request: d.f.a.a.e.a_2?) {

    }
}
