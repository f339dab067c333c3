/*
 * Receives JPush SDK callbacks, and nearly all of them only log. The one with real behaviour is
 * onNotifyMessageOpened. It reads the tapped notification's extras and either opens the url they
 * carry inside the app through dispatchAction or brings MainActivity to the front. Several
 * callbacks apply !! to the SDK's nullable arguments, so they expect the SDK to pass non-null
 * values.
 */
package com.obrevan.hello.push

import android.content.Context
import android.content.Intent
import android.util.Log
import app.ui.ActionType
import app.ui.AppGlobals
import app.ui.dispatchAction
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity
import org.json.JSONObject

class JPushMessageReceiver : cn.jpush.android.service.JPushMessageReceiver() {

    fun handleCustomMessage(context: Context?, customMessage: CustomMessage?){
    }

    override fun onAliasOperatorResult(context: Context?, message: JPushMessage?) {
        super.onAliasOperatorResult(context, message)
    }

    override fun onCheckTagOperatorResult(context: Context?, message: JPushMessage?) {
        super.onCheckTagOperatorResult(context, message)
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        Log.v(AppGlobals.logTag,  "[onCommandResult] ${cmdMessage!!}")
    }

    override fun onConnected(context: Context?, connected: Boolean) {
        Log.v(AppGlobals.logTag, "[onConnected] $connected");
    }

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        Log.v(AppGlobals.logTag, "[onMessage] ${customMessage!!}");
        handleCustomMessage(context, customMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context?, message: JPushMessage?) {
        super.onMobileNumberOperatorResult(context, message)
    }

    /**
     * Runs when a button on a notification is tapped. The button is identified by the string extra
     * under the SDK's action-extra key, and each recognised value is only logged.
     */
    override fun onMultiActionClicked(context: Context, intent: Intent) {
        Log.v(AppGlobals.logTag, "[onMultiActionClicked] 用户点击了通知栏按钮")
        // A missing action extra gives null, which is logged, and then the method returns below.
        val nActionExtra = intent.extras!!.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(AppGlobals.logTag, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null")
            return
        }
        // my_extra1, my_extra2 and my_extra3 are the recognised values; any other string falls
        // through to the final branch.
        if (nActionExtra == "my_extra1") {
            Log.v(AppGlobals.logTag, "[onMultiActionClicked] 用户点击通知栏按钮一")
        } else if (nActionExtra == "my_extra2") {
            Log.v(AppGlobals.logTag, "[onMultiActionClicked] 用户点击通知栏按钮二")
        } else if (nActionExtra == "my_extra3") {
            Log.v(AppGlobals.logTag, "[onMultiActionClicked] 用户点击通知栏按钮三")
        } else {
            Log.v(AppGlobals.logTag, "[onMultiActionClicked] 用户点击通知栏按钮未定义")
        }
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        Log.v(AppGlobals.logTag, "[onNotifyMessageArrived] ${message!!}")
    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {
        Log.v(AppGlobals.logTag, "[onNotifyMessageDismiss] ${message!!}")
    }

    /**
     * message must be non-null, because the !! in the log line runs before the try block starts.
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        Log.v(AppGlobals.logTag, "[onNotifyMessageOpened] ${message!!}")
        try {
            // notificationExtras is a JSON string. For example, {"url":"/news/1"} opens /news/1 in
            // the app, while {} or extras without url start MainActivity. A parse failure or a url
            // that is not a string throws, the catch swallows it, and nothing opens.
            val json = JSONObject(message.notificationExtras)
            if (json.length() > 0 && json.has("url")) {
                val url = json.get("url") as String
                dispatchAction(null, ActionItem(ActionType.openInApp, url))
            } else {
                // NEW_TASK is required because a receiver context is not an Activity. CLEAR_TOP
                // removes any activities above an existing MainActivity.
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP;
                context!!.startActivity(intent);
            }
        } catch (e: Throwable) {
        }
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        Log.v(AppGlobals.logTag, "[onRegister] ${registrationId!!}")
    }

    override fun onTagOperatorResult(context: Context?, message: JPushMessage?) {
        super.onTagOperatorResult(context, message)
    }
}
