package d.e.a.k

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.mikepenz.iconics.Iconics

interface b_2 {
    val fontRes: Int
    val mappingPrefix: String

    fun a(): Typeface {
        val typeface: Typeface? = try {
            ResourcesCompat.getFont(Iconics.applicationContext, fontRes)
        } catch (e: Throwable) {
            null
        }
        return if (typeface != null)typeface else Typeface.DEFAULT
    }
}
