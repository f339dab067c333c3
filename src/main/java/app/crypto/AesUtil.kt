/*
 * Decrypts ciphertext with AES in CBC mode, using a caller-supplied key and IV, and strips PKCS#7
 * padding.
 */
package app.crypto

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesUtil {

        /**
         * desc:AES解密
         */
        fun decrypt(
            key: SecretKeySpec,
            iv: ByteArray,
            decodedCipherText: ByteArray
        ): ByteArray {
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            // doFinal throws on a wrong IV length or bad padding; nothing is caught here.
            return cipher.doFinal(decodedCipherText)
        }
}
