package app.ui

import android.content.Context
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

// the main screen's pager: pages change through the bottom tab bar only, so swipes stay with the web view
class MainViewPager(context: Context) : ViewPager(context) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    override fun onTouchEvent(ev: MotionEvent): Boolean = false
}
