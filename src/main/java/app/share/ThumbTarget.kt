/*
 * Glide target that receives the loaded thumbnail bitmap, compresses it into the message's
 * thumbData and then posts a ShareRunnable on the activity's UI thread. That runnable sends the
 * share.
 */
package app.share

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.ui.ImageUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

class ThumbTarget (
        val message: WXMediaMessage,
        val activity: Activity,
        val toSession: Boolean,
        width: Int, height: Int): CustomTarget<Bitmap>(width, height) {

    override fun onLoadCleared(drawable: Drawable?) {}

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The size limit passed is 32 * 1000 = 32000.
        val smallBm = ImageUtils.compressToFit(resource, 32 * 1000)
        message.thumbData = smallBm

        activity.runOnUiThread(ShareRunnable(this))
    }
}
