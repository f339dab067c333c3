// Stand-in for the Getui push client (not served by any registry): a command result; the app ignores it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
