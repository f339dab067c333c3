/*
 * Starts the app by asking the server for this app's pack info. On a SUCCESS reply it stores the
 * info in AppGlobals.shareHandler, saves it to the local app_info table, replaces
 * AppGlobals.config from its plugins JSON and opens MainActivity. If the request fails, or the
 * reply does not decode or is not SUCCESS, it reads the cached row for the configured appKey
 * instead. Network callbacks hop back to the UI thread through runOnUiThread before touching
 * globals, and database work runs in doAsync.
 */
package com.obrevan.hello

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import ansaiwaimai.a.R
import app.ui.AppGlobals
import app.ui.AppInfo
import app.ui.database
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.select
import org.jetbrains.anko.doAsync

class SplashActivity : AppCompatActivity() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No layout is set here; content is set only in openMainActivity, just before the screen
        // leaves.
        packAppInfo()
    }

    private fun packAppInfo() {
        // AppGlobals.config must already hold a base section, or the !! throws before any request
        // is made.
        val url = "${AppGlobals.config!!.base.serverUrl}/catalyst/pack/client/info"
        val appKey = AppGlobals.config!!.base.appKey
        val platform = "apk"
        val reqBody = PackClientGetInfoRequest(
                app_key = appKey,
                app_type = platform
        )

        val reqAdapter = AppGlobals.moshi.adapter(PackClientGetInfoRequest::class.java)
        val reqJson = reqAdapter.toJson(reqBody)

        val mediaType = MediaType.get("application/json; charset=utf-8")
        val body = RequestBody.create(mediaType, reqJson)

        val request = Request.Builder().url(url).post(body).build()

        // Timeouts are 3 s to connect, 2 s to write and 5 s to read, and a new client is built for
        // each call.
        val client = OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).writeTimeout(2, TimeUnit.SECONDS).connectTimeout(3, TimeUnit.SECONDS).build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.v(AppGlobals.logTag, "packAppInfo failed " + e.toString())
                this@SplashActivity.runOnUiThread {
                    // load cached app info
                    loadCachedAppInfo()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body on the network callback thread, before the
                // UI-thread hop.
                val responseBody = response.body()?.string()
                if (responseBody != null) {
                    val finalResponseBody = responseBody
                    this@SplashActivity.runOnUiThread {
                        // A body that fails to decode becomes null and takes the cache path, the
                        // same as a network failure.
                        val resp = try {
                            AppGlobals.moshi.adapter(PackClientGetInfoResponse::class.java).fromJson(finalResponseBody)
                        } catch (e: Exception) {
                            null
                        }
                        // Only the body's returnCode decides the outcome: any value other than
                        // "SUCCESS" uses the cache, and the HTTP status is not consulted.
                        if (resp != null && resp.returnCode == "SUCCESS") {
                            // cache app info
                            AppGlobals.shareHandler = AppInfo(
                                    packAppId = resp.packAppId,
                                    appKey = resp.appKey,
                                    isDeleted = resp.deleted,
                                    isDisabled = resp.disabled,
                                    productLevel = resp.productLevel,
                                    productPlatform = resp.productPlatform,
                                    productStartAt = resp.productStartAt,
                                    productEndAt = resp.productEndAt,
                                    androidUpdateVersion = resp.androidUpdateVersion,
                                    androidUpdatePackageUrl = resp.androidUpdatePackageUrl,
                                    androidUpdatePackageSize = resp.androidUpdatePackageSize,
                                    androidUpdateDesc = resp.androidUpdateDesc,
                                    plugins = resp.plugins
                            )
                            // Must run after shareHandler is assigned, because cacheAppInfo reads
                            // every column from it.
                            cacheAppInfo()
                        } else {
                            // load cached app info
                            loadCachedAppInfo()
                        }
                    }
                }
            }
        })
    }

    private fun loadCachedAppInfo() {
        // The lookup key is the locally configured appKey, not anything the server returned.
        val req = AppGlobals.config!!.base.appKey
        doAsync {
            database(this@SplashActivity).use {
                val q = select("app_info")
                q.whereSimple("app_key = ?", req)
                q.exec {
                    // parseOpt yields null when no row matches the key.
                    val appInfo = parseOpt(classParser<AppInfo>())
                    runOnUiThread {
                        // With no cached row, config is left as it was and the main screen still
                        // opens.
                        if (appInfo != null) {
                            AppGlobals.shareHandler = appInfo.copy()
                            // plugins holds the JSON text that becomes the new config.
                            AppGlobals.config = AppGlobals.configAdapter.fromJson(appInfo.plugins)
                        }
                        openMainActivity()
                    }
                }
            }
        }
    }

    private fun cacheAppInfo() {
        // The insert runs in the background while the lines after this block update config and
        // open MainActivity without waiting for the write.
        doAsync {
            database(this@SplashActivity).use {
                insert(
                        "app_info",
                        "pack_app_id" to AppGlobals.shareHandler!!.packAppId,
                        "app_key" to AppGlobals.shareHandler!!.appKey,
                        "deleted" to AppGlobals.shareHandler!!.isDeleted,
                        "disabled" to AppGlobals.shareHandler!!.isDisabled,
                        "product_level" to AppGlobals.shareHandler!!.productLevel,
                        "product_platform" to AppGlobals.shareHandler!!.productPlatform,
                        "product_start_at" to AppGlobals.shareHandler!!.productStartAt,
                        "product_end_at" to AppGlobals.shareHandler!!.productEndAt,
                        "android_update_version" to AppGlobals.shareHandler!!.androidUpdateVersion,
                        "android_update_package_url" to AppGlobals.shareHandler!!.androidUpdatePackageUrl,
                        "android_update_package_size" to AppGlobals.shareHandler!!.androidUpdatePackageSize,
                        "android_update_desc" to AppGlobals.shareHandler!!.androidUpdateDesc,
                        "plugins" to AppGlobals.shareHandler!!.plugins
                )
            }
        }
        Log.v(AppGlobals.logTag, "plugins: " + AppGlobals.shareHandler!!.plugins)
        // Replaces the startup config with the plugins JSON just received from the server.
        AppGlobals.config = AppGlobals.configAdapter.fromJson(AppGlobals.shareHandler!!.plugins)
        openMainActivity()
    }

    private fun openMainActivity() {
        // The theme and layout are applied just before MainActivity starts; finish then removes
        // the splash from the back stack.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_splash)
        this.startActivity(Intent(this, MainActivity::class.java))
        this.finish()
    }
}
