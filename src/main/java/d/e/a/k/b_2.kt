package d.e.a.k

import android.graphics.Typeface
import b.h.b.c.f_2

interface b_2 {
    val fontRes: Int
    val mappingPrefix: String

    fun a(): Typeface {
        val typeface: Typeface? = try {
            f_2.a(d.e.a.a_2.a(), fontRes)
        } catch (e: Throwable) {
            null
        }
        return if (typeface != null)typeface else Typeface.DEFAULT
    }
}
