/*
 * Uses the same format for X5 console messages, e.g. "LOG ready (page.js:3)", written at verbose
 * level under AppGlobals.consoleTag so both web view kinds share one log tag.
 */
package app.ui

import android.util.Log
import com.tencent.smtt.export.external.interfaces.ConsoleMessage

// X5 WebView的控制台消息写入日志
class LogConsoleLegacy : (ConsoleMessage) -> Unit {
    override fun invoke(consoleMessage: ConsoleMessage) {
        Log.v(AppGlobals.consoleTag, "${consoleMessage.messageLevel()} ${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})")
    }
}
