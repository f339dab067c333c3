// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): told when an update fails.
package com.xuexiang.xupdate.listener

import com.xuexiang.xupdate.entity.UpdateError

interface OnUpdateFailureListener {
    fun onFailure(error: UpdateError)
}
