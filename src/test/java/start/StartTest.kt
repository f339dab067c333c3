/*
 * Starts the app through SplashActivity against local pack servers, which answer the info request
 * with a record built from the built-in config, and checks where the start leads, what record and
 * plugins end up in AppGlobals and what is cached in the app_info table for starts that get no
 * usable answer. The same file checks the intro screen's once-per-config-version rule through the
 * intro_showed table, and the ad screen's result coming back to the main screen. The top-level
 * helpers are internal so other tests in the package reuse them.
 */
package start

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import app.ui.AppGlobals
import app.ui.currentTab
import app.ui.database
import com.obrevan.hello.AdActivity
import com.obrevan.hello.IntroActivity
import com.obrevan.hello.MainActivity
import com.obrevan.hello.SplashActivity
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppTest

/** A server on this machine with the given routes, each answering with the bytes the function gives. */
internal fun httpServer(vararg routes: Pair<String, (HttpExchange) -> ByteArray>): HttpServer {
    // Port 0 lets the system pick a free port, read back through url.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // Each route gets its own context, and HttpServer picks the context whose path is the longest
    // prefix of the request path.
    for ((path, answer) in routes) server.createContext(path) { ex ->
        val bytes = answer(ex)
        // The answer's length is sent up front as the Content-Length.
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
    server.start()
    return server
}

internal val HttpServer.url get() = "http://127.0.0.1:" + address.port

/** Every activity started so far (drains Robolectric's queue). */
internal fun started(): List<Intent> =
    generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

/** All text views under [view]. */
internal fun texts(view: android.view.View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Jobs 1 and 14: the start through SplashActivity and the pack server, the app_info cache, intro and ad screens. */
class StartTest : AppTest() {
    /**
     * Every server a test starts is stopped after it, including ones already stopped.
     */
    private val servers = mutableListOf<HttpServer>()
    private val now = System.currentTimeMillis() / 1000

    @After
    fun stopServers() = servers.forEach { it.stop(0) }

    /** A pack server that answers SUCCESS with a record whose plugins are the built-in config titled [title]. */
    private fun answering(title: String): HttpServer = httpServer("/catalyst/pack/client/info" to { ex ->
        ex.requestBody.readBytes()
        // The plugins are the built-in config with only the app bar title changed, sent as a JSON
        // string inside the record rather than as an object.
        val plugins = JSONObject(AppGlobals.configJson)
        plugins.getJSONObject("appBar").put("title", title)
        // pack_app_id 42 is what the main screen test reads back from the record.
        JSONObject().put("return_code", "SUCCESS").put("return_msg", "OK").put("pack_app_id", 42)
            .put("app_key", "sample-app-key").put("deleted", false).put("disabled", false)
            .put("product_level", "pro").put("product_platform", "apk")
            .put("product_start_at", now - 3600).put("product_end_at", now + 3600)
            .put("android_update_version", "").put("android_update_package_url", "")
            .put("android_update_package_size", 0).put("android_update_desc", "")
            .put("plugins", plugins.toString()).toString().toByteArray()
    }).also { servers += it; pointAt(it.url) }

    private fun pointAt(url: String) {
        val config = AppGlobals.config!!
        AppGlobals.config = config.copy(base = config.base.copy(serverUrl = url))
    }

    /** Launches SplashActivity and returns the activity it goes on to. */
    private fun launch(): Intent {
        // The splash does its work in the background, so the started-activity queue is polled
        // until something appears.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: List<Intent> = emptyList()
        assertTrue(idleUntil { next = started(); next.isNotEmpty() })
        // single() fails if the splash started more than one activity.
        return next.single()
    }

    /**
     * The database handle and the cursor are both closed after the count.
     */
    private fun cachedRows(): Int = database(RuntimeEnvironment.getApplication()).use {
        rawQuery("SELECT COUNT(*) FROM app_info", null).use { it.moveToFirst(); it.getInt(0) }
    }

    @Test
    fun startOpensMainWithTheServersPlugins() {
        answering("Served App")
        val next = launch()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Main is built from the exact intent the splash sent, so anything passed through it is
        // kept.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(texts(main.toolbar!!).contains("Served App"))
        assertEquals(42L, AppGlobals.shareHandler!!.packAppId)
    }

    @Test
    fun refusedOrUnansweredStartFallsBackToTheCachedRecord() {
        // the stand-in refuses and nothing is cached: the built-in config, no record
        serve()
        assertEquals(MainActivity::class.java.name, launch().component!!.className)
        // No record is set and nothing is cached, and the app bar keeps the built-in title.
        assertNull(AppGlobals.shareHandler)
        assertEquals("Sample App", AppGlobals.config!!.appBar!!.title)
        assertEquals(0, cachedRows())

        // an answer is cached in app_info
        val server = answering("Served App")
        launch()
        val served = AppGlobals.shareHandler!!
        // The cache write is asynchronous, so the row count is polled.
        assertTrue(idleUntil { cachedRows() == 1 })

        // no answer at all: the cached record and its plugins come back
        server.stop(0)
        // freshState() comes before pointAt because the URL must be set on the state the next
        // launch uses; the stopped server's URL then gets no answer.
        freshState()
        pointAt(server.url)
        assertEquals(MainActivity::class.java.name, launch().component!!.className)
        // The record restored from app_info equals the one the server gave earlier.
        assertEquals(served, AppGlobals.shareHandler)
        assertEquals("Served App", AppGlobals.config!!.appBar!!.title)

        // an answer that is no JSON: the cached record too
        freshState()
        // The server answers 200 with HTML; the start treats it like no answer.
        pointAt(httpServer("/catalyst/pack/client/info" to { ex -> ex.requestBody.readBytes(); "<html>busy</html>".toByteArray() }).also { servers += it }.url)
        assertEquals(MainActivity::class.java.name, launch().component!!.className)
        assertEquals(served, AppGlobals.shareHandler)
    }

    @Test
    fun introShowsOncePerConfigVersionAndOnShowIntro() {
        // Polls until an IntroActivity start appears; started() drains the queue on each pass.
        fun introStarted() = idleUntil { started().any { it.component?.className == IntroActivity::class.java.name } }
        startMain()
        assertTrue(introStarted())
        val rows = database(RuntimeEnvironment.getApplication()).use {
            rawQuery("SELECT version, showed FROM intro_showed", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) to c.getInt(1) else null }.toList()
            }
        }
        // One row: config version 1.0.0, marked as shown.
        assertEquals(listOf("1.0.0" to 1), rows)

        // same config version: not again (bounded wait for the background look-up)
        val main = startMain()
        // Absence can't be waited for, so the queue is watched for a fixed second while the
        // background look-up runs.
        val deadline = System.currentTimeMillis() + 1000
        var again = false
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            again = again || started().any { it.component?.className == IntroActivity::class.java.name }
            Thread.sleep(20)
        }
        assertFalse(again)

        // the drawer's showIntro item shows it anyway
        main.navigationView!!.menu.performIdentifierAction(3, 0)
        assertTrue(introStarted())

        // a new config version shows it once more
        val config = AppGlobals.config!!
        // Only the config's base version changes, which is the key intro_showed is checked
        // against.
        AppGlobals.config = config.copy(base = config.base.copy(version = "1.1.0"))
        startMain()
        assertTrue(introStarted())
    }

    @Test
    fun adScreenLinkOpensInTheApp() {
        val main = startMain()
        // The ad screen is started for result with request code 3001; other results started by
        // main are skipped.
        val ad = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.requestCode == 3001 }
        assertEquals(AdActivity::class.java.name, ad.intent.component!!.className)

        val adScreen = Robolectric.buildActivity(AdActivity::class.java, ad.intent).setup().get()
        // The first child of the ad layout's root is clicked, which finishes the ad screen with a
        // result.
        val root = adScreen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        root.getChildAt(0).performClick()
        assertTrue(adScreen.isFinishing)

        // The ad screen's result is delivered to main by hand, then the looper runs so main can
        // act on it.
        shadowOf(main).receiveResult(ad.intent, shadowOf(adScreen).resultCode, shadowOf(adScreen).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        // The ad's link opens in the app's current tab.
        assertEquals("http://127.0.0.1:8686/about", shadowOf(currentTab()!!.webView!!).lastLoadedUrl)
    }
}
