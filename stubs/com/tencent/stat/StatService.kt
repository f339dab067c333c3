// Stand-in for MTA, Tencent's analytics (com.tencent.stat, not served by any registry; a remote service):
// registering records only that it was asked for and sends nothing.
package com.tencent.stat

import android.app.Application

object StatService {
    var registeredApplication: Application? = null
        private set

    @JvmStatic
    fun registerActivityLifecycleCallbacks(application: Application) {
        registeredApplication = application
    }
}
