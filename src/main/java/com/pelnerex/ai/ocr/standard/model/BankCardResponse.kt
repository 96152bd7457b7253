package com.pelnerex.ai.ocr.standard.model

import org.json.JSONObject

/**
 * Result of a bank card scan: code 1000 with data on success, else the code and message only.
 */
data class BankCardResponse(val code: Int, val msg: String?, var data: Data?) : GsonParcelable() {
    constructor(code: Int, msg: String) : this(code, msg, null)

    data class Data(val imgPath: String?, val cardNumber: String?, val bankName: String?, val cardType: String?)

    companion object {
        @JvmField
        val CREATOR = Creator(BankCardResponse::class.java)

        /** Reads the fields of the OCR server's decrypted answer. */
        @JvmStatic
        fun parseData(json: JSONObject, imgPath: String): Data =
            Data(imgPath, json.optString("cardNumber"), json.optString("bankName"), json.optString("cardType"))
    }
}
