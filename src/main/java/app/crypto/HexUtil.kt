/*
 * Converts a hex string to bytes two digits at a time, padding an odd-length input with a leading
 * "0" so "abc" is read as "0abc" and gives 0x0a, 0xbc.
 */
package app.crypto

object HexUtil {
    fun hexToByte(inHex: String): Byte {
        // Digits 80 to ff wrap to negative bytes, so "ff" gives -1; non-hex text throws
        // NumberFormatException.
        return Integer.parseInt(inHex, 16).toByte()
    }

    fun hexToBytes(inHex: String): ByteArray {
        var sInHex = inHex
        var asLen = sInHex.length

        var aBArr: ByteArray
        if (asLen % 2 == 1) {
            asLen += 1
            aBArr = ByteArray(asLen / 2)
            sInHex = "0$sInHex"
        } else {
            aBArr = ByteArray(asLen / 2)
        }
        var byteIndex = 0
        var start = 0
        while (start < asLen) {
            var end = start + 2
            val sTmp: String = sInHex.substring(start, end)
            aBArr[byteIndex] = hexToByte(sTmp)
            byteIndex += 1
            start = end
        }
        return aBArr
    }
}
