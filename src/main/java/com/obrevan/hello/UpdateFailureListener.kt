package com.obrevan.hello

import com.xuexiang.xupdate.entity.UpdateError
import d.j.a.d.b_2

object UpdateFailureListener : b_2 {

    override fun a(error: UpdateError) {
        error.code
    }
}
