// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): a popup is a view shown in a Dialog;
// its layout (getImplLayoutId) is inflated and onCreate called once, before it is first shown.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    private var dialog: Dialog? = null

    protected open fun getImplLayoutId(): Int = 0

    protected open fun onCreate() {
    }

    // Sets up the dialog's window (position, size, background) once the popup is its content.
    protected abstract fun setupWindow(dialog: Dialog)

    open fun show(): BasePopupView {
        val shown = dialog ?: Dialog(context).also {
            dialog = it
            if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
            onCreate()
            it.setContentView(this)
            setupWindow(it)
        }
        shown.show()
        return this
    }

    open fun dismiss() {
        dialog?.dismiss()
    }
}
