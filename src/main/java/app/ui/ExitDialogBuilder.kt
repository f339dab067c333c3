/*
 * Anko dialog setup that confirmQuit passes to alert. It adds a quit button wired to
 * ExitConfirmListener and a cancel button wired to ExitCancelListener; both are objects typed as
 * functions.
 */
package app.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object ExitDialogBuilder : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        buildExitDialog(builder)
    }

    fun buildExitDialog(builder: AlertBuilder<out DialogInterface>) {
        builder.positiveButton("退出", ExitConfirmListener)
        builder.negativeButton("取消", ExitCancelListener)
    }
}
