/*
 * Shows the adScreen image full screen with a skip label in the top end corner and closes itself
 * after the configured number of seconds. Only a tap on the image with a linkUrl set returns
 * RESULT_OK carrying that link; skip and timeout finish without a result.
 */
package com.obrevan.hello

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.AppGlobals
import com.bumptech.glide.Glide

// the ad screen: the configured image for its duration; a tap on it hands linkUrl back (request 3001)
class AdActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ad = AppGlobals.config!!.adScreen!!

        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(this).load(ad.imageUrl).into(imageView)
        imageView.setOnClickListener {
            if (ad.linkUrl != null) {
                setResult(RESULT_OK, Intent().putExtra("linkUrl", ad.linkUrl))
            }
            finish()
        }

        val skip = TextView(this)
        skip.text = "跳过"
        skip.setPadding(24, 12, 24, 12)
        skip.setOnClickListener { finish() }

        val root = FrameLayout(this)
        root.addView(imageView, FrameLayout.LayoutParams(-1, -1))
        root.addView(skip, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
        setContentView(root)

        // duration is in seconds, so the default 3 becomes a 3000 ms delay; the isFinishing check
        // keeps the timer from finishing a second time after a tap or skip.
        handler.postDelayed({ if (!isFinishing) finish() }, ad.duration * 1000L)
    }

    override fun onDestroy() {
        // Drops the pending timer so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
