/*
 * Shows a full-screen swipeable pager of the images listed in AppGlobals.config, with a button
 * overlaid at the bottom center that closes the activity. Each page is a new ImageView filled
 * through Glide. The adapter adds pages to the pager and removes them, and it identifies each page
 * by the view itself. With no config or no image list there are zero pages, so only the button
 * shows.
 */
package com.obrevan.hello

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.AppGlobals
import com.bumptech.glide.Glide

// the introduction screen: the configured images one page each, left with the button
class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val images = AppGlobals.config?.introduction?.images ?: emptyList()

        val pager = ViewPager(this)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = images.size

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(this@IntroActivity)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                // Glide is bound to the activity, so each load follows the activity's lifecycle.
                Glide.with(this@IntroActivity).load(images[position]).into(imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            // instantiateItem returns the ImageView itself, so an identity check is the whole
            // match test.
            override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
        }

        val button = Button(this)
        button.text = "进入"
        button.setOnClickListener { finish() }

        val root = FrameLayout(this)
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The button is added second, so it draws above
        // the pager.
        root.addView(pager, FrameLayout.LayoutParams(-1, -1))
        root.addView(button, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        setContentView(root)
    }
}
