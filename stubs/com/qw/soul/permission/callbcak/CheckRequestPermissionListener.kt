// Stand-in for SoulPermission (com.qw.soul.permission, not served by any registry; the package name is the
// library's own spelling): the result of checkAndRequestPermission.
package com.qw.soul.permission.callbcak

import com.qw.soul.permission.bean.Permission

interface CheckRequestPermissionListener {
    fun onPermissionOk(permission: Permission?)

    fun onPermissionDenied(permission: Permission?)
}
