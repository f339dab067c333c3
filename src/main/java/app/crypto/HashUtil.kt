/*
 * Returns the 16-byte MD5 digest of a string's UTF-8 bytes.
 */
package app.crypto

import java.security.MessageDigest

object HashUtil {
    fun md5(str: String): ByteArray {
        val md = MessageDigest.getInstance("MD5")
        return md.digest(str.toByteArray())
    }
}
