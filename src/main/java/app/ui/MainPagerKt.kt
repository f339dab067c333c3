/*
 * Builds the main ViewPager over web pages and routes browser navigation to the current tab. The
 * current tab is always the pages entry at index 0, whatever page is selected.
 */
package app.ui

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import app.ui.AppGlobals.config
import app.ui.AppGlobals.pages

fun createPager(activity: Activity): ViewPager =
    WebPagerAdapter(activity).let { 
        MainViewPager(activity).apply {
            id = ViewCompat.generateViewId()
            adapter = it
            // Keeps up to ten pages on each side alive instead of recreating them.
            offscreenPageLimit = 10
            addOnPageChangeListener(PageChangeListener(activity))
        }
    }

fun reload() {
    currentTab()?.reload()
}

fun goForward() {
    currentTab()?.goForward()
}

fun goBack() {
    currentTab()?.goBack()
}

fun goHome() {
    val homeUrl = config?.base?.homeUrl ?: ""
    currentTab()?.loadUrl(homeUrl)
}

fun currentTab(): WebContainer? {
    return pages[0]
}
