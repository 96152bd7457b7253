package app.liveness.digest

import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding with the fixed IV of the upload scheme (the same as SolreVanClient.encryptParams).
 */
object CryptoUtil {
    private const val IV = "dMitHORyqbeYVE0o"

    private fun cipher(mode: Int, key: String): Cipher =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(IV.toByteArray()))
        }

    /** Writes the encrypted bytes of [src] to [destPath]. */
    @JvmStatic
    fun encryptFile(src: File, destPath: String, key: String) {
        File(destPath).writeBytes(cipher(Cipher.ENCRYPT_MODE, key).doFinal(src.readBytes()))
    }

    /** Decrypts upper- or lower-case hex text; null when it can't be decrypted. */
    @JvmStatic
    fun decrypt(key: String, data: String): String? =
        try {
            val bytes = ByteArray(data.length / 2) { data.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
            String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
}
