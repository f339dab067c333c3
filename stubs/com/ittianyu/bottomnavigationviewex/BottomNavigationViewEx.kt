// Stand-in for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex, not served by any registry):
// material's BottomNavigationView, with setCurrentItem selecting the item at an index.
package com.ittianyu.bottomnavigationviewex

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView

open class BottomNavigationViewEx : BottomNavigationView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setCurrentItem(index: Int): BottomNavigationViewEx {
        selectedItemId = menu.getItem(index).itemId
        return this
    }
}
