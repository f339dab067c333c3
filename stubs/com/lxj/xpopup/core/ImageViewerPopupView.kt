// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): the big-image viewer, a full-screen Dialog
// showing the image that the given XPopupImageLoader loads; a tap closes it.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.lxj.xpopup.interfaces.XPopupImageLoader

class ImageViewerPopupView(
    context: Context,
    val url: Any?,
    val imageLoader: XPopupImageLoader
) : BasePopupView(context) {

    override fun onCreate() {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (url != null) imageLoader.loadImage(0, url, imageView)
        setOnClickListener { dismiss() }
        imageView.setOnClickListener { dismiss() }
    }

    override fun setupWindow(dialog: Dialog) {
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.BLACK))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
