/*
 * Quit-button handler for the exit dialog: it finishes AppGlobals.mainActivity when one is set and
 * ignores the dialog.
 */
package app.ui

import android.content.DialogInterface

object ExitConfirmListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        finishActivity(dialog)
    }

    fun finishActivity(dialog: DialogInterface) {
        AppGlobals.mainActivity?.finish()
    }
}
