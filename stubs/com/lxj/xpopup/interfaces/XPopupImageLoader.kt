// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): how the image viewer loads its image.
package com.lxj.xpopup.interfaces

import android.content.Context
import android.widget.ImageView
import java.io.File

interface XPopupImageLoader {
    fun loadImage(position: Int, uri: Any, imageView: ImageView)

    fun getImageFile(context: Context, uri: Any): File?
}
