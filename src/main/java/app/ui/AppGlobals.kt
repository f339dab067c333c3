/*
 * Holds process-wide app state: the JSON parser setup, the parsed configuration, and mutable slots
 * for login, pay, share and mini-program callbacks, SDK handles and request codes. Properties
 * initialize in declaration order on first access: moshi, then the config adapter, then the config
 * text from readConfig, then its parsed form. That order ensures the adapter and the text exist
 * before parsing. readConfig returns the stored text as is, or decrypts it with a key derived from
 * NetConfig.otherUrl.
 */
package app.ui

import app.webview.ResultCallback
import app.crypto.AesUtil
import app.crypto.HexUtil
import app.crypto.HashUtil
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.obrevan.hello.ConfigStruct
import com.obrevan.hello.MainActivity
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import org.json.JSONObject
import javax.crypto.spec.SecretKeySpec

object AppGlobals {
    var isDebug = false
    const val logTag = "samplelog"
    fun getLogTag() = logTag
    val consoleTag="jsconsole"
    var scheme="obrevan"

    /**
     * Unknown background colour names in the JSON map to dark instead of failing the parse.
     */
    val moshi = Moshi.Builder()
        .add(BackgroundColor::class.java, EnumJsonAdapter.create(BackgroundColor::class.java).withUnknownFallback(BackgroundColor.dark))
        .build()
    val configAdapter = moshi.adapter(ConfigStruct::class.java)
    val configJson = readConfig()
    /**
     * Stays nullable because fromJson can return null.
     */
    var config:ConfigStruct? = configAdapter.fromJson(configJson)

    init {
        // the config is parsed a second time; the result is not kept
        configAdapter.fromJson(configJson)
    }

    val pages = arrayOfNulls<WebContainer>(1)

    // the config is stored AES-encrypted (IV in the first 16 bytes) unless otherUrl is 0
    fun readConfig():String{
        val sec = NetConfig.otherUrl
        if(sec==0) return NetConfig.config
        // The key is the hash of otherUrl's digits followed by a fixed suffix.
        var ss = HashUtil.md5((sec.toString()+"SALT_PLACEHOLDER"))
        val cp = HexUtil.hexToBytes(NetConfig.config)
        val iv = ByteArray(16){0}
        // Fewer than 16 bytes of input makes this size negative and throws. For example, 48 bytes
        // give a 16-byte IV and 32 encrypted bytes.
        val ep = ByteArray(cp.size-16){0}
        cp.copyInto(iv,0,0,16)
        cp.copyInto(ep,0,16,cp.size)
        val sks = SecretKeySpec(ss,"AES")
        var jc = AesUtil.decrypt(sks,iv,ep)
        val jcs = String(jc)
        return jcs
    }
    var loginCallback:ResultCallback<JSONObject>? = null
    var payCallback:ResultCallback<JSONObject>? = null
    var shareCallback:ResultCallback<JSONObject>? = null
    var miniProgramCallback:ResultCallback<JSONObject>? = null
    var wxLoginUrl:String? = null
    var tencent:Tencent? = null
    var qqShareListener:IUiListener? = null
    var qqLoginListener:IUiListener? = null
    var shareHandler:AppInfo? = null
    var mainActivity:MainActivity? = null
    var deviceId:String? = null

    var wxApi : IWXAPI? = null

    fun setNoop(value: Int){

    }

    var qqLoginCallback:ResultCallback<JSONObject>? = null

    var imageMode = 1
    var videoMode = 2
    var requestCodeScan = 1001
    var requestCodeCameraSettings = 1002
    var requestCodeContact = 1003

    var versionName = "1.0.0"
    var appName = "SAMPLE-APP"
}
