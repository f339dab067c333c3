/*
 * Runs on the UI thread to turn an open request into a dispatched action: method 1 opens the url
 * in the app, 2 opens it in a browser, and any other value is ignored.
 */
package com.obrevan.hello

import app.ui.ActionType
import app.ui.dispatchAction

class OpenUrlRunnable(
        private val method: Int,
        private val url: String
) : Runnable {
    override fun run() {
        when (method) {
            1 -> {
                dispatchAction(null, ActionItem(ActionType.openInApp, url))
            }
            2 -> {
                dispatchAction(null, ActionItem(ActionType.openInBrowser, url))
            }
            else -> {
            }
        }
    }
}
