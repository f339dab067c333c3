/*
 * Small view helpers: dp-to-pixel conversion, title bar colors taken from config with resource
 * fallbacks, a borderless ripple background, and detaching a view from its parent.
 */
package app.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import ansaiwaimai.a.R
import app.ui.AppGlobals.config

/**
 * Uses the system display metrics and truncates the result: at 480 dpi, 24 dp gives 24*480/160 =
 * 72 px; at 200 dpi, 1 dp gives 1.25, which truncates to 1.
 */
internal fun dpToPx(dp: Int) = ((dp * Resources.getSystem().displayMetrics.densityDpi).toDouble() / DisplayMetrics.DENSITY_DEFAULT).toInt()

/**
 * Falls back to the resource color when config or appBar is null or when the bar is disabled.
 */
fun Context.getTitleTextColor() = config?.appBar?.run {
    if(!enable) return@run ContextCompat.getColor(this@getTitleTextColor, R.color.titlebar_foreground)
    return@run Color.parseColor(foregroundColor)
} ?: ContextCompat.getColor(this, R.color.titlebar_foreground)

fun Context.getTitleBarColor() = config?.appBar?.run {
    if(!enable) return@run ContextCompat.getColor(this@getTitleBarColor, R.color.titlebar_background)
    return@run Color.parseColor(backgroundColor)
} ?: ContextCompat.getColor(this, R.color.titlebar_background)

fun View.addCircleRipple() {
    val outValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
    this.setBackgroundResource(outValue.resourceId)
}

// removes the view from its parent
fun removeFromParent(child: View) {
    (child.parent as? ViewGroup)?.removeView(child)
}
