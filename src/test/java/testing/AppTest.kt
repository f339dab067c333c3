package testing

import android.os.Looper
import androidx.core.content.FileProvider
import app.ui.AppGlobals
import com.obrevan.hello.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.PackServer

/** Shared set-up: the built-in config afresh for every test, and the stand-in pack server on a free port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private var server: HttpServer? = null

    @Before
    fun freshState() {
        AppGlobals.config = AppGlobals.configAdapter.fromJson(AppGlobals.configJson)
        AppGlobals.shareHandler = null
        AppGlobals.mainActivity = null
        AppGlobals.pages.fill(null)
        // FileProvider keeps each authority's roots, with the data folder of the test that made them, for the JVM's life
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /** Starts the stand-in pack server and points the config's server URL at it. */
    fun serve(): String {
        val started = PackServer.start(0)
        server = started
        val url = "http://127.0.0.1:" + started.address.port
        val config = AppGlobals.config!!
        AppGlobals.config = config.copy(base = config.base.copy(serverUrl = url))
        return url
    }

    /** Runs the main looper until [done] holds, as the app's background work posts back to it. */
    fun idleUntil(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun startMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }
}
