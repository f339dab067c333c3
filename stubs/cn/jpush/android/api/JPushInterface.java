// Stand-in for the JPush client (cn.jpush.android, not served by any registry): a push service.
// init does nothing; nothing is sent or received.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void init(Context context) {
    }
}
