package app.ui

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import d.d.b.f.e_2
import java.io.File

class GlideImageLoader:e_2{
    override fun a(resId: Int, uri:Any, imageView:ImageView) {
        Glide.with(imageView).load(uri).into(imageView)
    }

    override fun a(context: Context, uri:Any):File?{
        try{
            val future = Glide.with(context).downloadOnly().load(uri).submit()
            return future.get()
        }
        catch( ex:java.lang.Exception ){
            ex.printStackTrace()
        }
        return null
    }
}
