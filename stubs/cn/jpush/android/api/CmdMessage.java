// Stand-in for the JPush client (not served by any registry): a message the push service passes to
// the app's receiver; the app only logs it.
package cn.jpush.android.api;

public class CmdMessage {
}
