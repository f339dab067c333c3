// Stand-in for the JPush client (cn.jpush.android, not served by any registry): a push service.
// init records the context and a registration id; nothing is sent or received.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static Context context;
    private static String registrationId;

    public static void init(Context context) {
        JPushInterface.context = context;
        registrationId = "jpush-" + (context == null ? "" : context.getPackageName());
    }
}
