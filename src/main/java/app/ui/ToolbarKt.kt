package app.ui

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity

fun createToolbar(activity: MainActivity): Toolbar {
    val toolbar = Toolbar(activity)
    toolbar.setBackgroundColor(Color.parseColor(config?.appBar?.backgroundColor))
    toolbar.id = b.h.j.w.b()
    toolbar.a(0, 0)

    // left
    val left = b.b.e.g0(toolbar.context).also { l ->
        l.setOrientation(LinearLayout.HORIZONTAL)
        l.setGravity(Gravity.CENTER_VERTICAL)
        l.layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT).also {
            it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        addActionButtons(activity, l, config?.appBar?.leftActions)
    }

    // right
    val right = b.b.e.g0(toolbar.context).also { l ->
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

    toolbar.addView(RelativeLayout(toolbar.context).also {
        it.addView(left)
        it.addView(right)
        it.addView(title)
    })
    return toolbar
}

fun addActionButtons(activity: MainActivity, linearLayout: b.b.e.g0, list: List<ActionItem>?) {
    if (list == null) return

    val w = dpToPx(24)
    val h = dpToPx(24)
    // one shared params instance for every button
    val params: ViewGroup.MarginLayoutParams = b.b.e.g0.a_2(w, h).also {
        it.leftMargin = dpToPx(8)
        it.rightMargin = dpToPx(8)
    }

    for (menuItem in list) {
        val imageView = b.b.e.l(linearLayout.context)
        val drawable = d.e.a.e_2(linearLayout.context)
        drawable.a(parseIconCode(menuItem.icon).toChar(), IconFont.typeface)
        val colorParser = d.e.a.c_2.a
        drawable.a(colorParser.a(config!!.appBar!!.foregroundColor))
        drawable.b(d.e.a.g_2.a.a(24))
        drawable.a(d.e.a.g_2.a.a(1))
        imageView.setImageDrawable(drawable)
        imageView.addCircleRipple()
        imageView.setOnClickListener { dispatchAction(activity, menuItem) }
        imageView.layoutParams = params
        linearLayout.addView(imageView)
    }
}
