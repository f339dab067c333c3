/*
 * Shows one web page in its own screen with a toolbar, title and progress bar. onCreate sets the
 * layout before any lazy view lookup, wires the back icon and the progress and title callbacks,
 * then loads the "url" extra. Pause, resume and destroy are forwarded to the YPWebView, which is
 * detached before it is destroyed. The toolbar's share item routes through dispatchAction as a
 * share action carrying the page's current URL.
 */
package com.obrevan.ypwebview

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui.ActionType
import app.ui.IconFont
import app.ui.dispatchAction
import app.ui.removeFromParent
import com.obrevan.hello.ActionItem
import com.obrevan.hello.BaseActivity
import ansaiwaimai.a.R
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize

class InAppBrowserActivity : BaseActivity() {
    /**
     * The lazy lookups resolve on first use, so they are valid only after setContentView in
     * onCreate.
     */
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar)!! }
    private val ypwebview by lazy { findViewById<YPWebView>(R.id.ypwebview)!! }
    private val progressbar by lazy { findViewById<ProgressBar>(R.id.progressbar)!! }
    private val content_title by lazy { findViewById<TextView>(R.id.content_title)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_browser)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val navigationIcon = IconicsDrawable(this)
        navigationIcon.icon('\ue62d', IconFont.iconTypeface)
        navigationIcon.color(IconicsColor.colorRes(R.color.colorPrimaryDark))
        navigationIcon.size(IconicsSize.dp(24))
        toolbar.navigationIcon = navigationIcon
        // Steps back through web history first and closes the screen only when no history is left.
        toolbar.setNavigationOnClickListener {
            if (ypwebview.canGoBack()) {
                ypwebview.goBack()
            } else {
                finish()
            }
        }
        // The bar shows while progress is below 100 and hides at 100; each received page title
        // fills the toolbar title.
        ypwebview.setListeners(
                onProgressChanged = {
                    progressbar.progress = it
                    if (it == 100) {
                        //隐藏进度条
                        progressbar.visibility = View.INVISIBLE
                    } else {
                        progressbar.visibility = View.VISIBLE
                    }
                },
                onReceivedTitle = {
                    content_title.text = it
                })
        val bundle = intent.extras
        // The url extra is required and must be a String; openInNewWindow puts it there.
        val url = bundle!!.get("url") as String
        ypwebview.loadUrl(url)
    }

    override fun onPause() {
        super.onPause()
        ypwebview.onPause()
    }

    override fun onResume() {
        super.onResume()
        ypwebview.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is detached from its parent before destroy so that no destroyed view stays in
        // the layout.
        removeFromParent(ypwebview)
        ypwebview.destroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.inappbrowser_toolbar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                // A null activity makes the share fall back to MainApplication.currentActivity.
                dispatchAction(null, ActionItem(type = ActionType.share, url = ypwebview.url))
            }
        }
        // Returns the superclass result even after the share is handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            val shareAction = menu.findItem(R.id.action_share)
            if (shareAction != null) {
                // Uses the same code point that toIconCode gives share, drawn at 24 dp in the dark
                // primary color.
                val drawable = IconicsDrawable(this)
                drawable.icon('\ue670', IconFont.iconTypeface)
                drawable.color(IconicsColor.colorRes(R.color.colorPrimaryDark))
                drawable.size(IconicsSize.dp(24))
                shareAction.icon = drawable
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }
}
