/*
 * Handles the result of a contact permission request for picking one contact. On grant it stores
 * the callback on MainActivity and starts the system contact picker for a result. On denial it
 * cancels the callback, and does nothing when the callback is null.
 */
package com.obrevan.hello

import android.app.Activity
import android.content.Intent
import android.provider.ContactsContract
import app.webview.ResultCallback
import app.ui.AppGlobals
import org.json.JSONObject

class ContactOnePermissionListener(
        val activity: Activity,
        val callback: ResultCallback<JSONObject>?
) : com.qw.soul.permission.callbcak.CheckRequestPermissionListener {

    override fun onPermissionDenied(permissionRequest: com.qw.soul.permission.bean.Permission?) {
        when (callback) {
            is ResultCallback -> callback.cancel()
            else -> {
            }
        }
    }

    override fun onPermissionOk(permissionRequest: com.qw.soul.permission.bean.Permission?) {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        (activity as MainActivity).jsonCallback = callback
        activity.startActivityForResult(intent, AppGlobals.requestCodeContact)
    }
}
