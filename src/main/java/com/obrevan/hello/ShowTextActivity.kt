/*
 * Displays a text screen whose toolbar title and body come from the launching intent's "title" and
 * "info" string extras. The toolbar takes its colors from getTitleBarColor and getTitleTextColor,
 * and its navigation icon closes the screen.
 */
package com.obrevan.hello

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ansaiwaimai.a.R
import app.ui.IconFont
import app.ui.getTitleBarColor
import app.ui.getTitleTextColor
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class ShowTextActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_text)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.backgroundColor = getTitleBarColor()
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = this.supportActionBar
        if (actionBar != null) {
            // Hides the action bar's own title, so only the custom toolbar_title view shows text.
            actionBar.setDisplayShowTitleEnabled(false)
        }
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)!!
        toolbarTitle.textColor = getTitleTextColor()
        // Fails at once if the intent has no extras or "title" is missing or not a String.
        val title = this.intent.extras!!["title"] as String
        findViewById<TextView>(R.id.toolbar_title)!!.text = title

        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setHomeButtonEnabled(true)

        // setup navigation menu item

        val homeIconDrawable = IconicsDrawable(this)
        // The glyph comes from the IconFont typeface and is tinted with the title text color, so
        // it matches the title.
        homeIconDrawable.icon('\ue62d', IconFont.iconTypeface)
        homeIconDrawable.color(IconicsColor.colorInt(getTitleTextColor()))
        homeIconDrawable.size(IconicsSize.dp(24))
        findViewById<Toolbar>(R.id.toolbar)!!.navigationIcon = homeIconDrawable
        findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener {
            // Closing the activity returns to whatever screen launched it.
            finish()
        }

        // Has the same requirement as "title": the "info" extra must be present and be a String.
        val info = this.intent.extras!!["info"] as String
        findViewById<TextView>(R.id.text_info)!!.text = info
    }
}
