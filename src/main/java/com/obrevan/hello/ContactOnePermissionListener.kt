package com.obrevan.hello

import android.app.Activity
import android.content.Intent
import android.provider.ContactsContract
import app.kernel.bridge.ResultCallback
import app.ui.AppGlobals
import org.json.JSONObject

class ContactOnePermissionListener(
        val activity: Activity,
        val callback: ResultCallback<JSONObject>?
) : d.f.a.a.f.a_2 {

    override fun a(permissionRequest: d.f.a.a.e.a_2?) {
        when (callback) {
            is ResultCallback -> callback.cancel()
            else -> {
            }
        }
    }

    override fun b(permissionRequest: d.f.a.a.e.a_2?) {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        (activity as MainActivity).setJsonCallback(callback)
        activity.startActivityForResult(intent, AppGlobals.requestCodeFile)
    }
}
