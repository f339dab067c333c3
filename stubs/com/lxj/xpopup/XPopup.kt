// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): the builder the app shows its popups with.
package com.lxj.xpopup

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.interfaces.XPopupImageLoader

class XPopup {
    class Builder(private val context: Context) {
        fun asCustom(popupView: BasePopupView): BasePopupView = popupView

        fun asImageViewer(srcView: ImageView, url: Any?, imageLoader: XPopupImageLoader): ImageViewerPopupView =
            ImageViewerPopupView(context, url, imageLoader)
    }
}
