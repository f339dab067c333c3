// Stand-in for SoulPermission (com.qw.soul.permission, not served by any registry): the result handed to the listener; the app reads nothing from it.
package com.qw.soul.permission.bean

class Permission
