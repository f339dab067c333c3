package app.ui

import android.graphics.Typeface
import d.e.a.a_2
import app.typeface.b_2

class IconFont: b_2 {
    override val mappingPrefix: String
        get() = "ypa"
    override val fontRes: Int
        get() = 0
    companion object {
        val iconTypeface = Typeface.createFromAsset(a_2.a().assets, "fonts/iconfont.ttf")
    }
}
