/*
 * Supplies Glide request headers. When pageUrl is set, it sends pageUrl as Referer and the image
 * URL's host as Host; otherwise no headers are sent.
 */
package app.ui

import com.bumptech.glide.load.model.Headers
import java.net.URL

class RefererHeaders(private val item: LongClickActionItem) : Headers {
    override fun getHeaders(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        item.pageUrl?.also {
            val host = URL(item.imageUrl).host
            map["Host"] = host
            map["Referer"] = it
        }
        return map
    }
}
