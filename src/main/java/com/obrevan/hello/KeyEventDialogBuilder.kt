/*
 * Anko alert-builder initializer that adds an exit button and a cancel button. It keeps the
 * activity, key code and event so the exit action can replay them later.
 */
package com.obrevan.hello

import android.content.DialogInterface
import android.view.KeyEvent
import org.jetbrains.anko.AlertBuilder

class KeyEventDialogBuilder(val activity: MainActivity, val keyCode: Int, val event: KeyEvent?) : (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.buildDialog()
    }

    private fun AlertBuilder<DialogInterface>.buildDialog() {
        // The builder passes itself so ExitDialogOkListener can read activity, keyCode and event
        // when clicked.
        positiveButton("退出", ExitDialogOkListener(this@KeyEventDialogBuilder))
        negativeButton("取消", CancelDialogListener)
    }
}
