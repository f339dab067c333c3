/*
 * Negative-button handler that ExitDialogBuilder attaches to the exit dialog; it is usable as a
 * plain function.
 */
package app.ui

import android.content.DialogInterface

object ExitCancelListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dismissDialog(dialog)
    }

    fun dismissDialog(dialog: DialogInterface) {

    }
}
