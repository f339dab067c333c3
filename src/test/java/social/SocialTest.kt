package social

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.content.pm.Signature
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.currentTab
import com.obrevan.hello.MainActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** What the social tests share: apps installed as the platform would, the page's side of the bridge, WeChat's inbox. */
abstract class SocialTest : testing.AppTest() {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Installs WeChat (signed with the certificate the WeChat SDK checks for, naming its pay entry) and/or QQ. */
    fun install(wechat: Boolean = true, qq: Boolean = true) {
        val pm = shadowOf(app.packageManager)
        if (wechat) pm.installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(WECHAT_CERT))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI") } }
        })
        if (qq) pm.installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
    }

    private var stub = 0

    /** The page's script calling a bridge method with a fresh callback stub, as DSBridge's JS does. */
    fun callBridge(method: String, data: Any?): String {
        val bridge = shadowOf(currentTab()!!.webView!!).getJavascriptInterface("_dsbridge")
        val args = JSONObject().put("data", data ?: JSONObject.NULL).put("_dscbstub", "cb" + ++stub)
        return bridge.javaClass.getMethod("call", String::class.java, String::class.java).invoke(bridge, "jsBridge.$method", args.toString()) as String
    }

    /** The value handed to the last call's page callback, waiting for background work; null if none came. */
    fun jsResult(): JSONObject? {
        val web = currentTab()!!.webView!!
        val head = "cb$stub("
        if (!idleUntil { shadowOf(web).lastEvaluatedJavascript?.startsWith(head) == true }) return null
        val js = shadowOf(web).lastEvaluatedJavascript
        return JSONObject(js.substring(head.length, js.indexOf(".data);"))).getJSONObject("data")
    }

    fun loadedUrl(): String? = shadowOf(currentTab()!!.webView!!).lastLoadedUrl

    /** The next started activity matching [match], waiting for background work (e.g. image loading). */
    fun started(wait: Boolean = true, match: (Intent) -> Boolean): Intent? {
        var found: Intent? = null
        idleUntil {
            while (found == null) { val i = shadowOf(app).nextStartedActivity ?: break; if (match(i)) found = i }
            found != null || !wait
        }
        return found
    }

    /** The next request the app sent to WeChat (the SDK starts WeChat's entry activity with it). */
    fun toWechat(wait: Boolean = true): Intent? = started(wait) { it.component?.packageName == "com.tencent.mm" }

    /** The share dialog's option names, after laying out its grid. */
    fun shareOptions(): List<String> = shareItems().map { it.findViewById<TextView>(ansaiwaimai.a.R.id.share_type_name)!!.text.toString() }

    fun clickShareOption(name: String) {
        shareItems().first { it.findViewById<TextView>(ansaiwaimai.a.R.id.share_type_name)!!.text == name }
            .findViewById<View>(ansaiwaimai.a.R.id.share_icon)!!.performClick()
    }

    private fun shareItems(): List<View> {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(ansaiwaimai.a.R.id.share_list)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** A small real PNG on disk, for thumbnails and shared images. */
    fun pngFile(): String {
        val file = File.createTempFile("thumb", ".png")
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file)
        return file.toURI().toString()
    }

    private var mainController: ActivityController<MainActivity>? = null

    /** The main screen, its controller kept so it can give way to an outside app's reply and come back. */
    fun main(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        mainController = controller
        idleUntil { true }
        return controller.get()
    }

    /** An outside app replies: its entry activity opens over the main screen, handles [reply], closes. */
    fun <T : Activity> reply(entry: Class<T>, reply: (T) -> Unit) {
        mainController?.pause()
        val controller = Robolectric.buildActivity(entry).setup()
        reply(controller.get())
        controller.pause().stop().destroy()
        mainController?.resume()
    }

    companion object {
        /** WeChat's public signing certificate, as the WeChat SDK compares it. */
        const val WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }
}
