package com.obrevan.hello

import android.content.DialogInterface

class ExitDialogOkListener(private val dialog: KeyEventDialogBuilder) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        onExitClicked(it)
    }

    private fun onExitClicked(it: DialogInterface) {
        if (dialog.keyCode == 0) {
            dialog.activity.superOnBackPressed()
        } else {
            dialog.activity.superOnKeyDown(dialog.keyCode, dialog.event)
        }
    }
}
