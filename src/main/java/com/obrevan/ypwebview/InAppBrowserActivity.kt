package com.obrevan.ypwebview

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.ui.ActionType
import app.ui.IconFont
import app.ui.dispatchAction
import app.ui.removeFromParent
import com.obrevan.hello.ActionItem
import com.obrevan.hello.BaseActivity
import com.obrevan.hello.R
import d.e.a.c_2
import d.e.a.e_2
import d.e.a.g_2
import kotlinx.android.synthetic.main.activity_in_app_browser.*

class InAppBrowserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_browser)
        setSupportActionBar(toolbar)
        supportActionBar?.e(false)
        val navigationIcon = e_2(this)
        navigationIcon.a('\ue62d', IconFont.iconTypeface)
        navigationIcon.a(c_2.a(R.color.colorPrimaryDark))
        navigationIcon.b(g_2.a(24))
        toolbar.navigationIcon = navigationIcon
        toolbar.setNavigationOnClickListener {
            if (ypwebview.canGoBack()) {
                ypwebview.goBack()
            } else {
                finish()
            }
        }
        ypwebview.setCallbacks(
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
        removeFromParent(ypwebview)
        ypwebview.destroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.inappbrowser_toolbar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id != null) {
            when (id) {
                R.id.action_share -> {
                    dispatchAction(null, ActionItem(type = ActionType.share, url = ypwebview.url))
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            val shareAction = menu.findItem(R.id.action_share)
            if (shareAction != null) {
                val drawable = e_2(this)
                drawable.a('\ue670', IconFont.iconTypeface)
                drawable.a(c_2.a(R.color.colorPrimaryDark))
                drawable.b(g_2.a(24))
                shareAction.icon = drawable
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }
}
