/*
 * Hashes a string with MD5 and returns 32 lowercase hex characters; if the digest throws, the
 * input string is returned unchanged.
 */
package app.ocr.util

import java.security.MessageDigest
import kotlin.jvm.JvmStatic

object Md5Util {
    @JvmStatic
    fun md5(str: String): String {
        try {
            val codeMD5 = MessageDigest.getInstance("MD5")
            codeMD5.update(str.toByteArray())
            val digestResult = codeMD5.digest()
            val sb = StringBuilder("")
            for (anotherDigestResult in digestResult) {
                // Bytes are signed, so -1 is shifted to 255 and prints ff, and 10 gets a leading
                // zero to print 0a, keeping two digits per byte.
                var n = anotherDigestResult.toInt()
                if (n < 0) {
                    n += 256
                }
                if (n < 16) {
                    sb.append("0")
                }
                sb.append(Integer.toHexString(n))
            }
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return str
    }
}
