/*
 * Carries a result code, a message and optional JSON data between the HTTP layer and its
 * callbacks; toString joins all three into one line.
 */
package app.ocr.callbacks

import org.json.JSONObject

class DataResponse2(
    var code: Int,
    var message: String,
    var data: JSONObject? = null
) {
    override fun toString(): String {
        return StringBuilder("code:")
            .append(code)
            .append("  message:")
            .append(message)
            .append("   data:")
            .append(data)
            .toString()
    }
}
