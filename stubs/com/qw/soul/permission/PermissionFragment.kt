// Stand-in for SoulPermission (com.qw.soul.permission, not served by any registry): the headless fragment that
// asks for one permission and hands the answer to the listener.
@file:Suppress("DEPRECATION")

package com.qw.soul.permission

import android.app.Fragment
import android.content.pm.PackageManager
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener

class PermissionFragment : Fragment() {
    var permission: String = ""
    var listener: CheckRequestPermissionListener? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        val result = Permission()
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        if (granted) listener?.onPermissionOk(result) else listener?.onPermissionDenied(result)
    }

    companion object {
        const val TAG = "soul_permission_fragment"
        const val REQUEST_CODE = 0x5eed
    }
}
