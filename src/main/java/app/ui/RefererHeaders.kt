package app.ui

import com.bumptech.glide.load.model.Headers
import java.net.URL

class RefererHeaders(private val item: LongClickActionItem) : Headers {
    override fun getHeaders(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        item.pageUrl?.also {
            val url = URL(item.imageUrl).host
            map["Host"] = url
            map["Referer"] = it
        }
        return map
    }
}
