/*
 * Exit-dialog confirm action that replays the intercepted input on the activity through its super
 * handlers. A KEYCODE_UNKNOWN code goes to superOnBackPressed; any other code goes to
 * superOnKeyDown with the stored event.
 */
package com.obrevan.hello

import android.content.DialogInterface
import android.view.KeyEvent

class ExitDialogOkListener(private val builder: KeyEventDialogBuilder) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        onExitClicked(dialog)
    }

    private fun onExitClicked(dialog: DialogInterface) {
        if (builder.keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            builder.activity.superOnBackPressed()
        } else {
            builder.activity.superOnKeyDown(builder.keyCode, builder.event)
        }
    }
}
