// Stand-in for Anko (org.jetbrains.anko, not served by any registry): the colour property setters and the
// imageView() view builder the app calls, on the platform View API.
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView
import android.widget.TextView

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

fun ViewManager.imageView(): ImageView {
    val parent = this as ViewGroup
    val view = ImageView(parent.context)
    addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    return view
}
