// Stand-in for the JPush client (not served by any registry): a notification the push service shows.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;

    public NotificationMessage(String notificationExtras) {
        this.notificationExtras = notificationExtras;
    }

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras=" + notificationExtras + "}";
    }
}
