/*
 * Sends the prepared message of a ThumbTarget to WeChat, to a chat when toSession is set and to
 * the timeline otherwise, using the current time as transaction id.
 */
package app.share

import app.ui.AppGlobals
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

class ShareRunnable(private val target: ThumbTarget) : Runnable {
    override fun run() {
        val req = SendMessageToWX.Req()
        req.transaction = "" + System.currentTimeMillis()
        req.message = target.message
        if (target.toSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        AppGlobals.wxApi?.sendReq(req)
    }
}
