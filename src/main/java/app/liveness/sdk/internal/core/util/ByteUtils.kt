package app.liveness.sdk.internal.core.util

import java.io.Closeable
import java.io.IOException

object ByteUtils {
    /** The byte read as unsigned, 0..255. */
    @JvmStatic
    fun byteToInt(b: Byte): Int = b.toInt() and 0xff

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
