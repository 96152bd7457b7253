/*
 * Stores the token from a 200 reply, then marks the client initialized and runs the queued uploads
 * even on failure, where they report -1.
 */
package app.solrevan.upload

import com.pelnerex.ai.finance.solrevan.model.DataResponse
import org.json.JSONObject

/**
 * 初始化响应回调
 */
class InitResponseHandler(private val api: SolreVanClient): (DataResponse) -> Unit {

    override fun invoke(dataResponse: DataResponse) {
        if (dataResponse.code == 200 && dataResponse.data is JSONObject && dataResponse.data.has("token")) {
            api.token = dataResponse.data.optString("token")
        }
        api.initialized = true
        for (it in api.pendingCalls) {
            it()
        }
    }
}
