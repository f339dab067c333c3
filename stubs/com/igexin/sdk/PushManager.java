// Stand-in for the Getui push client (com.igexin, not served by any registry): a push service.
// initialize and registerPushIntentService take the app's push service and intent service classes; nothing is sent.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushService) {
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
    }
}
