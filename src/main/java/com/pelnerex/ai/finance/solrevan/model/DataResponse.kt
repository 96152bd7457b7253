package com.pelnerex.ai.finance.solrevan.model

/**
 * A server reply: the envelope's code and message, and its data (a JSONObject or other JSON value).
 */
data class DataResponse(val code: Int, val message: String, val data: Any? = null)
