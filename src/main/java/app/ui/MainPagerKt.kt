package app.ui

import android.app.Activity
import androidx.viewpager.widget.ViewPager

fun createPager(activity: Activity): ViewPager =
    WebPagerAdapter(activity).let { 
        MainViewPager(activity).apply {
            id = b.h.j.w.b()
            adapter = it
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

fun updateTitle() {
    val homeUrl = config?.base?.homeUrl ?: ""
    currentTab()?.loadUrl(homeUrl)
}

fun currentTab(): WebContainer? {
    return menuItems[0]
}
