// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): an update failure and its code.
package com.xuexiang.xupdate.entity

class UpdateError(val code: Int, message: String? = null) : Throwable(message)
