/*
 * Backs the XPopup image viewer with Glide.
 */
package app.ui

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lxj.xpopup.interfaces.XPopupImageLoader
import java.io.File

class GlideImageLoader:XPopupImageLoader{
    override fun loadImage(resId: Int, uri:Any, imageView:ImageView) {
        Glide.with(imageView).load(uri).into(imageView)
    }

    override fun getImageFile(context: Context, uri:Any):File?{
        try{
            val future = Glide.with(context).downloadOnly().load(uri).submit()
            // get() blocks the calling thread until the download ends. Any failure is printed and
            // yields null.
            return future.get()
        }
        catch( ex:java.lang.Exception ){
            ex.printStackTrace()
        }
        return null
    }
}
