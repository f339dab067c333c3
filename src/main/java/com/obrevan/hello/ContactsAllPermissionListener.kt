/*
 * Handles the result of a permission request for reading all contacts: a grant passes the callback
 * to MainActivity.readContacts, and a denial cancels the callback if one was given.
 */
package com.obrevan.hello

import android.app.Activity
import app.webview.ResultCallback
import org.json.JSONArray

class ContactsAllPermissionListener(
        val activity: Activity,
        val callback: ResultCallback<JSONArray>?
) : com.qw.soul.permission.callbcak.CheckRequestPermissionListener {

    override fun onPermissionDenied(permissionRequest: com.qw.soul.permission.bean.Permission?) {
        when (callback) {
            is ResultCallback -> callback.cancel()
            else -> {
            }
        }
    }

    override fun onPermissionOk(permissionRequest: com.qw.soul.permission.bean.Permission?) {
        (activity as MainActivity).readContacts(callback)
    }
}
