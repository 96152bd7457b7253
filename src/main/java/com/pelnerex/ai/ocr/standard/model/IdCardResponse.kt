package com.pelnerex.ai.ocr.standard.model

import org.json.JSONObject

/**
 * Result of an ID card front scan: code 1000 with data on success, else the code and message only.
 */
data class IdCardResponse(val code: Int, val msg: String?, var data: Data?) : GsonParcelable() {
    constructor(code: Int, msg: String) : this(code, msg, null)

    data class Data(
        val imgPath: String?, val address: String?, val nationality: String?, val name: String?,
        val idNumber: String?, val gender: String? = null, val birthday: String? = null,
        val position_quality: String? = null, val content_quality: String? = null
    )

    companion object {
        @JvmField
        val CREATOR = Creator(IdCardResponse::class.java)

        /** Reads the fields of the OCR server's decrypted answer. */
        @JvmStatic
        fun parseData(json: JSONObject, imgPath: String): Data = Data(
            imgPath, json.optString("address"), json.optString("nationality"), json.optString("name"),
            json.optString("idNumber"), json.optString("gender"), json.optString("birthday")
        )
    }
}
