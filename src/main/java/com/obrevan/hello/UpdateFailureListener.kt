/*
 * Update-failure callback registered with XUpdate; it only reads the error's code.
 */
package com.obrevan.hello

import com.xuexiang.xupdate.entity.UpdateError
import com.xuexiang.xupdate.listener.OnUpdateFailureListener

object UpdateFailureListener : OnUpdateFailureListener {

    override fun onFailure(error: UpdateError) {
        error.code
    }
}
