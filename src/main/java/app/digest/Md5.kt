/*
 * Hashes a string's bytes (Kotlin's default UTF-8) with MD5 and returns lowercase hex, two digits
 * per byte, so 32 characters. On any exception it returns the input unchanged.
 */
package app.digest

import java.security.MessageDigest

object Md5 {
    @JvmStatic
    fun md5(text: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(text.toByteArray())
            val bs = digest.digest()
            val hexValue = StringBuilder("")
            for (i in bs.indices) {
                var value = bs[i].toInt()
                // Bytes are signed, so -1 becomes 255 here.
                if (value < 0) {
                    value += 256
                }
                if (value < 16) {
                    hexValue.append("0")
                }
                hexValue.append(Integer.toHexString(value))
            }
            return hexValue.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return text
    }
}
