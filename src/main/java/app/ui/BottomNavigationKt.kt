/*
 * Builds the bottom tab bar from the global config's bottomTabBar section, giving each item a menu
 * entry whose id and order equal its list index so the selection listener can look the item up
 * again by id.
 */
package app.ui

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Menu
import android.view.View
import androidx.core.view.ViewCompat
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize

// the bottom tab bar: one tab per bottomTabBar item, the chosen one dispatched as an action
fun createBottomNavigation(activity: Activity): View {
    // Both the config and its bottomTabBar must be set; either one being null throws here.
    val bar = AppGlobals.config!!.bottomTabBar!!
    val navigation = BottomNavigationViewEx(activity)
    navigation.id = ViewCompat.generateViewId()
    navigation.setBackgroundColor(Color.parseColor(bar.backgroundColor))
    val colors = ColorStateList.valueOf(Color.parseColor(bar.foregroundColor))
    navigation.itemIconTintList = colors
    navigation.itemTextColor = colors

    bar.items.forEachIndexed { index, item ->
        val menuItem = navigation.menu.add(Menu.NONE, index, index, item.title)
        var code = item.icon
        // A null or 0 icon code counts as unset, and the icon is then chosen from the item type
        // instead.
        if (code == null || code == 0) {
            code = toIconCode(item.type)
        }
        menuItem.icon = IconicsDrawable(activity).icon(code.toChar(), IconFont.iconTypeface).size(IconicsSize.dp(24))
    }

    navigation.setOnNavigationItemSelectedListener {
        dispatchAction(activity, bar.items[it.itemId])
        true
    }
    return navigation
}
