package com.pelnerex.ai.finance.solrevan.model

/**
 * Result of an online face compare: code 1000 with data, 1001 (client not initialised) or 1098.
 */
class FaceCompareResponse(val code: Int, val data: Data? = null) {
    class Data(
        val resultSelfTF: Boolean,
        val resultSelfScore: Double,
        val rpFaceremake: Boolean,
        val rpFaceremakeScore: Double
    )
}
