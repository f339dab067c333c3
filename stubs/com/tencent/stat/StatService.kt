// Stand-in for MTA, Tencent's analytics (com.tencent.stat, not served by any registry; a remote service):
// registering does nothing and sends nothing.
package com.tencent.stat

import android.app.Application

object StatService {
    @JvmStatic
    fun registerActivityLifecycleCallbacks(application: Application) {
    }
}
