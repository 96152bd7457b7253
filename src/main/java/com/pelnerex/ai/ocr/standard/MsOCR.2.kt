package com.pelnerex.ai.ocr.standard

/**
 * Shared log tag for the Log and MyLog calls in this package.
 */
const val MS_TAG="MsOCR"
internal const val DEFAULT_EVENT_TYPE = "11111"
