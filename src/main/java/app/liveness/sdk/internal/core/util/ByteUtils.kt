/*
 * Thin forwarders that hand unsigned byte conversion and quiet closing to CryptoUtil.
 */
package app.liveness.sdk.internal.core.util

import app.ocr.idcard.CryptoUtil
import java.io.Closeable

object ByteUtils {
    /** The byte read as unsigned, 0..255. */
    @JvmStatic
    fun byteToInt(b: Byte): Int = CryptoUtil.toUnsigned(b)

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) = CryptoUtil.closeQuietly(closeable)
}
