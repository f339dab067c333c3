/*
 * Starts JPush only when the loaded config has a jpush section.
 */
package app.push

import app.ui.AppGlobals
import cn.jpush.android.api.JPushInterface
import com.obrevan.hello.MainApplication

fun initJPush() {
    if (AppGlobals.config?.jpush != null) {
        JPushInterface.init(MainApplication.appContext)
    }
}
