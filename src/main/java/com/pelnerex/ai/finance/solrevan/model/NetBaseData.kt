package com.pelnerex.ai.finance.solrevan.model

/**
 * Where and as whom the face-compare client calls its server.
 */
class NetBaseData(val baseUrl: String, val appKey: String, val appSecret: String, val publicKey: String)
