package com.obrevan.hello

import android.app.Activity
import app.kernel.bridge.ResultCallback
import org.json.JSONArray

class ContactsAllPermissionListener(
        val activity: Activity,
        val callback: ResultCallback<JSONArray>?
) : d.f.a.a.f.a_2 {

    override fun a(permissionRequest: d.f.a.a.e.a_2?) {
        when (callback) {
            is ResultCallback -> callback.cancel()
            else -> {
            }
        }
    }

    override fun b(permissionRequest: d.f.a.a.e.a_2?) {
        (activity as MainActivity).readContacts(callback)
    }
}
