package com.pelnerex.ai.finance.solrevan.model

import java.io.Serializable

/**
 * Result of a liveness run, sent to the caller on the "com.pelnerex.ai.finance.solrevan.Detection"
 * broadcast: code "1000" is success (data.imgPath then names the saved face image), 1001-1100 failures.
 */
class SolreVanResponse(@JvmField val code: String, @JvmField val message: String) : Serializable {
    val data = Data()

    class Data : Serializable {
        @JvmField
        var imgPath: String? = null
    }
}
