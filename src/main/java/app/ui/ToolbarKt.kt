/*
 * Builds the app bar from the global config: a Toolbar holding a full-width RelativeLayout with
 * left and right rows of icon buttons and a centered title. addActionButtons turns each configured
 * action into a ripple icon whose click goes to dispatchAction. Colors come from config, so config
 * must be loaded first.
 */
package app.ui

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import app.ui.AppGlobals.config
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity

fun createToolbar(activity: MainActivity): Toolbar {
    val toolbar = Toolbar(activity)
    // Color.parseColor throws on a null or malformed string, so a missing backgroundColor fails
    // here.
    toolbar.setBackgroundColor(Color.parseColor(config?.appBar?.backgroundColor))
    toolbar.id = ViewCompat.generateViewId()
    // Zero insets let the inner RelativeLayout span the whole bar, so the left and right rows sit
    // flush at the edges.
    toolbar.setContentInsetsAbsolute(0, 0)

    // left
    val left = LinearLayoutCompat(toolbar.context).also { l ->
        l.setOrientation(LinearLayout.HORIZONTAL)
        l.setGravity(Gravity.CENTER_VERTICAL)
        l.layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT).also {
            it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        addActionButtons(activity, l, config?.appBar?.leftActions)
    }

    // right
    val right = LinearLayoutCompat(toolbar.context).also { l ->
        l.setOrientation(LinearLayout.HORIZONTAL)
        l.setGravity(Gravity.CENTER_VERTICAL)
        l.layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT).also {
            it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        addActionButtons(activity, l, config?.appBar?.rightActions)
    }

    // title
    val title = TextView(toolbar.context).apply {
        layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT).also {
            it.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        text = config?.appBar?.title
        textSize = 20f
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor(config?.appBar?.foregroundColor))
    }

    // The title is added last, so it is drawn over the side rows if they grow into the middle.
    toolbar.addView(RelativeLayout(toolbar.context).also {
        it.addView(left)
        it.addView(right)
        it.addView(title)
    })
    return toolbar
}

fun addActionButtons(activity: MainActivity, linearLayout: LinearLayoutCompat, list: List<ActionItem>?) {
    // A null list adds nothing, and an empty list does the same.
    if (list == null) return

    val w = dpToPx(24)
    val h = dpToPx(24)
    // one shared params instance for every button
    val params: ViewGroup.MarginLayoutParams = LinearLayoutCompat.LayoutParams(w, h).also {
        it.leftMargin = dpToPx(8)
        it.rightMargin = dpToPx(8)
    }

    for (menuItem in list) {
        val imageView = AppCompatImageView(linearLayout.context)
        val drawable = IconicsDrawable(linearLayout.context)
        drawable.icon(parseIconCode(menuItem.icon).toChar(), IconFont.iconTypeface)
        // Unlike the safe calls in createToolbar, this line needs config and appBar to be
        // non-null, or it throws.
        drawable.color(IconicsColor.parse(config!!.appBar!!.foregroundColor))
        drawable.size(IconicsSize.dp(24))
        drawable.padding(IconicsSize.dp(1))
        imageView.setImageDrawable(drawable)
        imageView.addCircleRipple()
        imageView.setOnClickListener { dispatchAction(activity, menuItem) }
        // Because the params object is reused, any change to its size or margins affects every
        // button in the row.
        imageView.layoutParams = params
        linearLayout.addView(imageView)
    }
}
