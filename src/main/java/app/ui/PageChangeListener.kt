/*
 * Keeps the bottom navigation bar in step with swiping: each selected page index is applied to the
 * bar, then passed to setNoop. The context must be a MainActivity or the cast throws.
 */
package app.ui

import android.content.Context
import androidx.viewpager.widget.ViewPager
import app.ui.AppGlobals.setNoop
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.obrevan.hello.MainActivity

class PageChangeListener(private val context: Context) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(index: Int) {
        ((context as MainActivity).bottomNavigationBar as BottomNavigationViewEx).setCurrentItem(index)
        setNoop(index)
    }
}
