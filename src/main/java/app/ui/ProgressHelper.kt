/*
 * Manages one shared horizontal progress dialog held in a companion field. show replaces any open
 * dialog with a new non-cancelable one. setProgress updates it and closes it at its maximum, and
 * dismiss closes it and clears the field.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils

class ProgressHelper {
    companion object {
        private var progressDialog: ProgressDialog? = null

        /*
        显示一个水平结构的 ProgressDialog
         */
        @SuppressLint("NewApi")
        fun show(context: Context, msg: String, showSize: Boolean) {
            // Clearing the field here means the check below always builds a new dialog for the
            // given context.
            dismiss()
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context)
                progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                progressDialog!!.setCancelable(false)
                if (showSize) {
                    progressDialog!!.setProgressNumberFormat("%2dMB/%1dMB")
                }
            }
            if (!TextUtils.isEmpty(msg)) {
                progressDialog!!.setMessage(msg)
            }
            progressDialog!!.show()
        }

        /*
        隐藏 ProgressDialog
         */
        fun dismiss() {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }

        /*
        设置 ProgressDialog 的当前进度条
         */
        fun setProgress(progress: Int) {
            if (progressDialog == null) {
                return
            }
            progressDialog!!.progress = progress
            val currentProgress = progressDialog!!.progress
            // Reaching max (100 by default) closes the dialog. Later setProgress calls are then
            // ignored until show runs again.
            if (currentProgress >= progressDialog!!.max) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }
}
