/*
 * Posted to the UI thread, it reports a failed pay order to AppGlobals.payCallback as succ false
 * plus the exception text, then clears the callback.
 */
package app.share

import app.ui.AppGlobals
import org.json.JSONObject

class FailureReporter(private val exception: Exception) : Runnable {
    override fun run() {
        if (AppGlobals.payCallback != null) {
            val rsp = JSONObject()
            rsp.put("succ", false)
            rsp.put("text", exception.toString())
            AppGlobals.payCallback?.onResult(rsp)
            AppGlobals.payCallback = null
        }
    }
}
