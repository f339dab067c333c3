/*
 * Supplies the main pager's pages, as many as AppGlobals.pages holds; each page is built on
 * demand, stored back into that list at its position and pointed at the home URL.
 */
package app.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

// the main pager's pages: one WebContainer per slot of AppGlobals.pages, loading the home URL
class WebPagerAdapter(private val activity: Activity) : PagerAdapter() {

    override fun getCount(): Int = AppGlobals.pages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val tab = WebContainer(activity)
        // Replaces whatever sat in the slot, so the list holds the container most recently built
        // for each position.
        AppGlobals.pages[position] = tab
        tab.loadUrl(AppGlobals.config?.base?.homeUrl ?: "")
        container.addView(tab)
        return tab
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The AppGlobals.pages entry stays in place after removal.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
