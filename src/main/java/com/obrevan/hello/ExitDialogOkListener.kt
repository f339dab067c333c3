package com.obrevan.hello

import android.content.DialogInterface
import android.view.KeyEvent

class ExitDialogOkListener(private val dialog: KeyEventDialogBuilder) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        onExitClicked(it)
    }

    private fun onExitClicked(it: DialogInterface) {
        if (dialog.keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            dialog.activity.superOnBackPressed()
        } else {
            dialog.activity.superOnKeyDown(dialog.keyCode, dialog.event)
        }
    }
}
