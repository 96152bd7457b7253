package app.ocr.sdk.lib.core.net

/**
 * The OCR network answer (code, message, data) under the name the activities use: one class with
 * DataResponse2.
 */
typealias OcrResponse = app.ocr.callbacks.DataResponse2
