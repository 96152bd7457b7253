package com.pelnerex.ai.ocr.standard.model

/**
 * What MsOCRNet.builder is given: the OCR server, the app's key and secret, and the server's RSA
 * public key (Base64 X.509).
 */
data class InitData(val baseUrl: String, val appKey: String, val appSecret: String, val publicKey: String) :
    GsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = Creator(InitData::class.java)
    }
}
