/*
 * Starts the Getui push SDK and registers its push and intent services against the application
 * context, only when the loaded config has a getui section.
 */
package app.push

import app.ui.AppGlobals
import com.igexin.sdk.PushManager
import com.obrevan.hello.MainApplication
import com.obrevan.hello.push.GetuiIntentService
import com.obrevan.hello.push.GetuiPushService

/**
 * Getui initialization
 */
fun initGetui() {
    if (AppGlobals.config?.getui != null) {
        PushManager.getInstance().initialize(
            MainApplication.appContext,
            GetuiPushService::class.java
        )
        // Registers the intent service after initialize, on the same instance and context.
        PushManager.getInstance().registerPushIntentService(
            MainApplication.appContext,
            GetuiIntentService::class.java
        )
    }
}
