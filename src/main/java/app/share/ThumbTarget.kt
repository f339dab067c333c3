package app.share

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.ui.ImageUtils
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

class ThumbTarget (
        val message: WXMediaMessage,
        val activity: Activity,
        val toSession: Boolean,
        width: Int, height: Int): d.a.a.s.l.c_2<Bitmap>(width, height) {

    override fun c_5(drawable: Drawable?) {}

    override fun a(resource: Bitmap, transition: d.a.a.s.m.b_2<in Bitmap>?) {
        val smallBm = ImageUtils.compressToFit(resource, 32 * 1000)
        message.thumbData = smallBm

        activity.runOnUiThread(ShareRunnable(this))
    }
}
