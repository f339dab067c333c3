/*
 * Handles Getui push SDK callbacks; most of them only log or do nothing. The real work pairs a
 * notification click with the pass-through message that carries its payload.
 * onNotificationMessageClicked records the message id in clickedMessages. When
 * onReceiveMessageData later sees that id, it removes it and opens either the payload's url inside
 * the app or MainActivity. The click must arrive before the data for the same id; otherwise the
 * data takes the unclicked branch.
 */
package com.obrevan.hello.push

import android.content.Context
import android.content.Intent
import android.util.Log
import app.ui.ActionType
import app.ui.dispatchAction
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity
import org.json.JSONObject

class GetuiIntentService : GTIntentService() {

    /**
     * Holds the message ids whose notification was clicked. Only the presence of a key is read, so
     * the stored 0 carries no meaning, and each entry is removed once its data is handled.
     */
    val clickedMessages = mutableMapOf<String, Int>()

    override fun onReceiveServicePid(context: Context, pid: Int) {
    }

    override fun onReceiveClientId(context: Context, clientid: String) {
        Log.v("GTIntentService", "onReceiveClientId -> clientid = $clientid")
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        // SDK收到透传信息回调
        Log.v("GTIntentService", "getui onReceiveMessageData ${msg.messageId} ${msg.taskId}")
        try {
            // A clicked id is consumed here, so a second delivery with the same message id falls
            // into the unclicked branch.
            if (clickedMessages[msg.messageId] != null) {
                clickedMessages.remove(msg.messageId);
                val payload = msg.payload;
                // The payload bytes are decoded as UTF-8 JSON. Malformed JSON or a url that is not
                // a string throws, the catch below swallows it, and nothing opens.
                val json = JSONObject(payload.toString(Charsets.UTF_8))
                if (json.length() > 0 && json.has("url")) {
                    val url = json.get("url") as String
                    dispatchAction(null, ActionItem(ActionType.openInApp, url))
                } else {
                    // With no url, the app is only brought forward. NEW_TASK is required because
                    // the service context is not an Activity, and CLEAR_TOP removes any activities
                    // stacked above an existing MainActivity.
                    val intent = Intent(context, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(intent)
                }
            } else {
                val payload = msg.payload;
                val json = JSONObject(payload.toString(Charsets.UTF_8))
                if (json.has("title") && json.has("content")) {
                    val title = json.get("title") as String
                    val content = json.get("content") as String
                    val url = when (json.has("url")) {
                        true -> {
                            json.get("url") as String
                        }
                        else -> ""
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage) {
        Log.v("GTIntentService", "getui onNotificationMessageArrived")
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {
        Log.v("GTIntentService", "getui onNotificationMessageClicked ${msg.messageId} ${msg.taskId}")
        clickedMessages[msg.messageId] = 0;
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
    }
}
