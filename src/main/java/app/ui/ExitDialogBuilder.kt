package app.ui

import android.content.DialogInterface
import g.a.a.b_2

object ExitDialogBuilder : (b_2<out DialogInterface>) -> Unit {
    override fun invoke(builder: b_2<out DialogInterface>) {
        buildExitDialog(builder)
    }

    fun buildExitDialog(builder: b_2<out DialogInterface>) {
        builder.b("退出", ExitConfirmListener)
        builder.a("取消", ExitCancelListener)
    }
}
