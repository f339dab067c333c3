/*
 * Formats each console message as level, text and "(source:line)", e.g. "ERROR boom (app.js:12)",
 * and logs it at verbose level under AppGlobals.consoleTag.
 */
package app.ui

import android.util.Log
import android.webkit.ConsoleMessage

// 系统WebView的控制台消息写入日志
class LogConsole : (ConsoleMessage) -> Unit {
    override fun invoke(consoleMessage: ConsoleMessage) {
        Log.v(AppGlobals.consoleTag, "${consoleMessage.messageLevel()} ${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})")
    }
}
