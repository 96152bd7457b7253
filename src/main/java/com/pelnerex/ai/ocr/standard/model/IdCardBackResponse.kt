package com.pelnerex.ai.ocr.standard.model

import org.json.JSONObject

/**
 * Result of an ID card back scan: code 1000 with data on success, else the code and message only.
 */
data class IdCardBackResponse(val code: Int, val msg: String?, var data: Data?) : GsonParcelable() {
    constructor(code: Int, msg: String) : this(code, msg, null)

    data class Data(val imgPath: String?, val issuedBy: String?, val validity: String?, val quality: String? = null)

    companion object {
        @JvmField
        val CREATOR = Creator(IdCardBackResponse::class.java)

        /** Reads the fields of the OCR server's decrypted answer. */
        @JvmStatic
        fun parseData(json: JSONObject, imgPath: String): Data =
            Data(imgPath, json.optString("issuedBy"), json.optString("validity"))
    }
}
