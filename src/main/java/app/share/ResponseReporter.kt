/*
 * Turns the server's pay-order reply into a WeChat PayReq and sends it through the shared wxApi
 * when returnCode is SUCCESS. Otherwise it reports succ false with returnMsg to the pending
 * payCallback and clears it, so the callback fires only once.
 */
package app.share

import android.util.Log
import app.ui.AppGlobals
import com.tencent.mm.opensdk.modelpay.PayReq
import com.obrevan.hello.PackClientWxPayResponse
import org.json.JSONObject

class ResponseReporter (private val response: PackClientWxPayResponse?) : Runnable {
    override fun run() {
        val retCode = response?.returnCode

        // A null response, for example a body that parsed to JSON null, takes the failure branch
        // with a null text.
        if (response != null && retCode == "SUCCESS") {
            val req = PayReq()
            req.appId = response.appId
            req.partnerId = response.partnerId
            req.prepayId = response.prepayId
            req.packageValue = response.packageValue
            req.nonceStr = response.nonceStr
            req.timeStamp = response.timestamp
            req.sign = response.sign

            Log.v(AppGlobals.logTag, response.toString())
            AppGlobals.wxApi?.sendReq(req)
        } else {
            if (AppGlobals.payCallback != null) {
                val rsp = JSONObject()
                rsp.put("succ", false)
                rsp.put("text", response?.returnMsg)
                AppGlobals.payCallback?.onResult(rsp)
                AppGlobals.payCallback = null
            }
        }
    }
}
