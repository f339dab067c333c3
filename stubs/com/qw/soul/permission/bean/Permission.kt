// Stand-in for SoulPermission (com.qw.soul.permission, not served by any registry): one permission and its result.
package com.qw.soul.permission.bean

class Permission
