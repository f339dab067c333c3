/*
 * Stateless action used as the exit dialog's negative button; invoking it only calls an empty
 * handler.
 */
package com.obrevan.hello

import android.content.DialogInterface

object CancelDialogListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        onCancelClicked(dialog)
    }

    // Cancelling needs no extra work.
    private fun onCancelClicked(dialog: DialogInterface) {
    }
}
