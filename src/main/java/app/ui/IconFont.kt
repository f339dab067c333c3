package app.ui

import android.graphics.Typeface
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.typeface.GenericFont

class IconFont: GenericFont("ypa", "fonts/iconfont.ttf") {
    override val mappingPrefix: String
        get() = "ypa"
    override val fontRes: Int
        get() = 0
    companion object {
        val iconTypeface = Typeface.createFromAsset(Iconics.applicationContext.assets, "fonts/iconfont.ttf")
    }
}

// Icon code of a config action button; actions without one get the generic icon (as toIconCode's default)
fun parseIconCode(code: Int?): Int = if (code == null || code == 0) 0xE76B else code
